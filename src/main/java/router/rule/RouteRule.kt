/*
 * Registers pattern-to-class mappings and builds an Intent for a pattern.
 */
package router.rule

import android.content.Context
import android.content.Intent

interface RouteRule {
    fun register(pattern: String, klass: Class<*>)

    fun isRegistered(pattern: String): Boolean

    fun createIntent(ctx: Context, pattern: String): Intent
}
