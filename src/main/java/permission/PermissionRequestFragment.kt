package permission

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A fragment without a view that asks the system for permissions on behalf of its activity and
 * hands the answer (every permission granted or not) to [onResult], then removes itself.
 */
class PermissionRequestFragment : Fragment() {

    private var permissions: Array<String> = emptyArray()
    private var onResult: ((Boolean) -> Unit)? = null

    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        onResult?.invoke(result.isNotEmpty() && result.values.all { it })
        onResult = null
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        if (onResult != null && permissions.isNotEmpty()) {
            launcher.launch(permissions)
            permissions = emptyArray()
        }
    }

    companion object {
        fun request(activity: FragmentActivity, permissions: Array<out String>, onResult: (Boolean) -> Unit) {
            val fragment = PermissionRequestFragment()
            fragment.permissions = arrayOf(*permissions)
            fragment.onResult = onResult
            activity.supportFragmentManager.beginTransaction().add(fragment, "permission_request").commitAllowingStateLoss()
        }
    }
}
