/*
 * Starts this intent from any Context, adding NEW_TASK when the context is not an Activity.
 */
package dalsanex.ixrovik.elder.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

fun Intent.startIntent(context: Context) {
    if (context !is Activity) {
        this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(this)
}
