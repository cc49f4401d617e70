/*
 * Hosts DownloadingListFragment and keeps the title showing how many downloads are in progress.
 * The count is set once at start from a DAO query for records with flag 10 for the current user.
 * After that, each DownloadCountEvent posted on EventBus updates it. The activity receives these
 * events between register in onCreate and unregister in onDestroy.
 */
package dalsanex.ixrovik.elder.ui.download

import android.os.Bundle
import app.download.dao.AudioDownloadDao
import app.elder.user.UserPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.view.TitleBarView
import chapter.DownloadCountEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.download.downloading.DownloadingListFragment

/**
 * 正在下载
 */
class DownloadingListActivity : BaseActivity() {

    private lateinit var titleBarView: TitleBarView

    override fun getTrackId(): String {
        return "DD4"
    }

    /**
     * The event is delivered on the main thread, so the title view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCountChangeEvnet(event: DownloadCountEvent) {
        updateTitle(event.count)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_download_list)
        EventBus.getDefault().register(this)
        titleBarView = findViewById<TitleBarView>(R.id.title_bar_view)
        loadDownloadingCount()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, DownloadingListFragment())
            .commitAllowingStateLoss()
    }

    private fun loadDownloadingCount() {
        // The records are handed over on the main thread, and only their count reaches the title.
        AudioDownloadDao.getInstance(this)
            .queryRecordsByFlag(
                10,
                UserPrefs.getUserId().toString()
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { records -> updateTitle(records.size) }
    }

    private fun updateTitle(count: Int) {
        // A count of 0 shows the plain label. Any other count is formatted into
        // R.string.downloading_title, so 3 gives that string with 3 filled in.
        val title: String = if (count == 0) {
            "正在下载"
        } else {
            getString(R.string.downloading_title, count)
        }
        titleBarView.setTitle(title)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
