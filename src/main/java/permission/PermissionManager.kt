/*
 * A singleton that runs a request through PermissionRequestFragment and wraps its boolean answer
 * in PermissionResult.
 */
package permission

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import grant.PermissionResult

/** Runtime permissions: asks for them and calls back with the answer. */
class PermissionManager private constructor() {

    fun request(activity: Activity?, callback: (PermissionResult) -> Unit, vararg permissions: String) {
        // A null host, or one that is not a FragmentActivity, returns without ever invoking the
        // callback.
        val host = activity as? FragmentActivity ?: return
        PermissionRequestFragment.request(host, permissions) { callback(PermissionResult(it)) }
    }

    companion object {
        private val instance = PermissionManager()

        @JvmStatic
        fun getInstance(): PermissionManager = instance
    }
}
