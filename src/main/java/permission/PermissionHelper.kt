package permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * The permissions the splash asks for: the phone state and storage that the device identity
 * uses. Each use checks its own grant, so the start goes on once the user has answered.
 */
object PermissionHelper {

    interface Callback {
        fun onPermissionGranted()
    }

    private val PERMISSIONS = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @JvmStatic
    fun hasPermissions(activity: FragmentActivity): Boolean = PERMISSIONS.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun <T> requestPermissions(activity: T) where T : FragmentActivity, T : Callback {
        PermissionRequestFragment.request(activity, PERMISSIONS) { activity.onPermissionGranted() }
    }
}
