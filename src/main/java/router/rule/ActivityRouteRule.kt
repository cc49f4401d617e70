/*
 * Activity rule that throws ActivityException for any pattern with no bound class.
 */
package router.rule

import dalsanex.ixrovik.router.exception.ActivityException

class ActivityRouteRule: BaseRouteRule() {

    override fun onUnknownPattern(pattern: String) {
        throw ActivityException(pattern)
    }
}
