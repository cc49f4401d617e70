package dalsanex.ixrovik.elder.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View

object OneKeyLoginHelper {

    private var anchor: View? = null

    // Without an anchor the login screen opens now; with one, tapping the anchor opens it.
    fun start(activity: Activity, view: View?) {
        if (view == null) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            return
        }
        anchor = view
        view.setOnClickListener { activity.startActivity(Intent(activity, LoginActivity::class.java)) }
    }

    fun dispose() {
        anchor?.setOnClickListener(null)
        anchor = null
    }
}
