/*
 * Starts the book detail screen. It reads the id and name extras from the intent and puts a
 * BookDetailFragment into the container layout. createIntent builds the matching intent for
 * callers.
 */
package dalsanex.ixrovik.elder.ui.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.util.StatusBarUtils
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity

class ResourceDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        // A missing id falls back to 0. The keys must match those written in createIntent.
        val id = intent.getLongExtra("PT_ID", 0)
        val name = intent.getStringExtra("name")
        // replace is used rather than add, so any fragment already in the container gives way to
        // the new one.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, BookDetailFragment.newInstance(id, name))
                .commit()
        StatusBarUtils.setStatusBarLightMode(this, false)
    }

    override fun getTrackId(): String? {
        return null
    }

    companion object factory {
        /**
         * Use this to open the screen. The extras it writes are the ones onCreate reads.
         */
        fun createIntent(context: Context, id: Long, name: String?): Intent {
            val intent = Intent()
            intent.setClass(context, ResourceDetailsActivity::class.java)
            intent.putExtra("PT_ID", id)
            intent.putExtra("name", name)
            return intent
        }
    }
}
