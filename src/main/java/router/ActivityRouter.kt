package router

import android.content.Context
import android.content.Intent

object ActivityRouter {

    fun createIntent(ctx: Context, pattern: String): Intent {
        return RouteRegistry.buildIntent(ctx, "activity://${pattern}")
    }

    fun canOpen(pattern: String): Boolean {
        return RouteRegistry.canHandle("activity://${pattern}")
    }

    fun <T> bindClass(pattern: String, klass: Class<T>): RouteRegistry {
        return RouteRegistry.bindClass("activity://${pattern}", klass)
    }
}
