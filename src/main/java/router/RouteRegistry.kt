package router

import android.content.Context
import android.content.Intent
import dalsanex.ixrovik.router.exception.NotDeclaredRouteException
import router.rule.ActivityRouteRule
import router.rule.RouteRule

/**
 * Maps a scheme prefix to the rule that owns every pattern containing it.
 */
object RouteRegistry {
    private val routes = mutableMapOf<String, RouteRule>()

    /**
     * The activity scheme is registered when the object initializes, so it exists before any
     * lookup.
     */
    init {
        register("activity://", ActivityRouteRule())
    }

    private fun findRule(pattern: String): RouteRule? {
        // Returns the first key contained anywhere in the pattern; mutableMapOf keeps insertion
        // order, so the earlier registered scheme wins on overlap.
        for (key in routes.keys) {
            if (pattern.contains(key)) {
                val rule = routes[key]
                return rule
            }
        }
        return null
    }

    fun register(scheme: String, rule: RouteRule): RouteRegistry {
        // Registering the same scheme again replaces its rule.
        routes[scheme] = rule
        return this
    }

    fun buildIntent(ctx: Context, pattern: String): Intent {
        val rule = findRule(pattern)
        if (rule != null) {
            return rule.createIntent(ctx, pattern)
        } else {
            // A pattern with no matching scheme throws rather than returning an empty Intent.
            throw NotDeclaredRouteException("unknown", pattern)
        }
    }

    fun canHandle(pattern: String): Boolean {
        val rule = findRule(pattern)
        if (rule != null) {
            return rule.isRegistered(pattern)
        }
        // Unmatched schemes report false instead of throwing, unlike buildIntent and bindClass.
        return false
    }

    fun <T> bindClass(pattern: String, klass: Class<T>): RouteRegistry {
        val rule = findRule(pattern)
        if (rule != null) {
            rule.register(pattern, klass)
            return this
        } else {
            throw NotDeclaredRouteException("unknown", pattern)
        }
    }
}
