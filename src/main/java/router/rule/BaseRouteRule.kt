/*
 * Keeps an exact pattern-to-class map per rule; register overwrites duplicates, and createIntent
 * builds an explicit Intent for the bound class.
 */
package router.rule

import android.content.Context
import android.content.Intent

abstract class BaseRouteRule: RouteRule {
    private val routes = mutableMapOf<String, Class<*>>()

    override fun register(pattern: String, klass: Class<*>) {
        routes[pattern] = klass
    }

    override fun isRegistered(pattern: String): Boolean {
        return routes[pattern] != null
    }

    override fun createIntent(ctx: Context, pattern: String): Intent {
        val clazz = routes[pattern]
        // Subclasses decide what an unbound pattern does; ActivityRouteRule throws here, so no
        // Intent is built.
        if (clazz == null) {
            onUnknownPattern(pattern)
        }
        return Intent(ctx, clazz)
    }

    abstract fun onUnknownPattern(pattern: String)
}
