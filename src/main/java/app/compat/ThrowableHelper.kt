/*
 * Looks up Throwable's addSuppressed method by reflection once, on first use of the private holder
 * object, and invokes it through that cached Method. The class is open, so subclasses can replace
 * both the random source and the suppression call.
 */
package app.compat

import java.lang.reflect.Method
import kotlin.random.Random
import kotlin.random.b_2

open class ThrowableHelper {
    open fun newRandom(): Random {
        return b_2()
    }

    private object ThrowableMethods {
        @JvmField
        val addSuppressedMethod: Method?
        @JvmField
        val getSuppressedMethod: Method?

        init {
            val methods: Array<Method> = Throwable::class.java.methods

            addSuppressedMethod =
                methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java }
            getSuppressedMethod =
                methods.firstOrNull { it.name == "getSuppressed" }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the lookup found no matching method, the safe call skips the invocation and nothing
        // happens.
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }
}
