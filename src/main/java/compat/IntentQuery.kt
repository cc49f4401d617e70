/*
 * Thin static wrappers over PackageManager: an activity query with the caller's flags, and a
 * package's launch intent, which may be null.
 */
package compat

import android.content.Intent
import android.content.pm.PackageManager

/**
 * Package manager look-ups in one place.
 */
object IntentQuery {
    @JvmStatic
    fun queryIntentActivities(pm: PackageManager, intent: Intent, flags: Int) = pm.queryIntentActivities(intent, flags)

    @JvmStatic
    fun getLaunchIntent(pm: PackageManager, packageName: String): Intent? = pm.getLaunchIntentForPackage(packageName)
}
