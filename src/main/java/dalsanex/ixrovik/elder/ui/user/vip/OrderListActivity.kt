/*
 * Shows the order list screen: it reuses the download list layout, sets the title bar text, then
 * places a new OrderListFragment in the container.
 */
package dalsanex.ixrovik.elder.ui.user.vip

import android.os.Bundle
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.view.TitleBarView

/**
 * 我的订单：标题栏下承载 OrderListFragment
 */
class OrderListActivity : BaseActivity() {

    override fun getTrackId(): String = "DL2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This layout must contain the title_bar_view and fragment_container views used below.
        setContentView(R.layout.activity_user_download_list)
        findViewById<TitleBarView>(R.id.title_bar_view).setTitle("我的订单")
        // On recreation, this runs again and replaces the restored fragment with a new one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, OrderListFragment())
            .commit()
    }
}
