/*
 * Shows the downloaded chapters of one resource. newIntent packs the resource id and a display
 * name into extras, and onCreate reads them back, puts the name in the title bar and hosts a
 * DownloadedListFragment built for that id.
 */
package dalsanex.ixrovik.elder.ui.download

import android.content.Context
import android.content.Intent
import android.os.Bundle
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.view.TitleBarView

/**
 * 已下载列表
 */
class DownloadedListActivity : BaseActivity() {
    override fun getTrackId(): String {
        return "DD5"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_download_list)
        // A missing id extra falls back to 0, and that 0 is passed on to the fragment as the
        // resource to list.
        val id = intent.getLongExtra("id", 0)
        val name = intent.getStringExtra("name")
        val vTitle = findViewById<TitleBarView>(R.id.title_bar_view)
        vTitle.setTitle(name)
        // replace puts a new fragment in the container each time onCreate runs, and
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, DownloadedListFragment.newInstance(id))
            .commitAllowingStateLoss()
    }

    companion object {
        fun newIntent(context: Context, id: Long, name: String?): Intent {
            val intent = Intent()
            intent.setClass(context, DownloadedListActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("name", name)
            return intent
        }
    }
}
