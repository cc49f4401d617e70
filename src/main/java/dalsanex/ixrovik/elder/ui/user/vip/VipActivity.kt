/*
 * Activity that hosts VipFragment in its fragment container, turns status-bar light mode off, and
 * finishes when either back view is tapped.
 */
package dalsanex.ixrovik.elder.ui.user.vip

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.util.StatusBarUtils
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity

class VipActivity : BaseActivity() {

    override fun getTrackId(): String = "DL1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_vip)
        StatusBarUtils.setStatusBarLightMode(this, false)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.backIV).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.backTV).setOnClickListener {
            finish()
        }
        // Replace rather than add: when onCreate runs again after recreation, any restored
        // fragment in the container is swapped for a fresh VipFragment instead of being stacked.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, VipFragment()).commit()
    }
}
