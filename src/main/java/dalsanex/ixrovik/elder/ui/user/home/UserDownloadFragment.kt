/*
 * Shows the user's completed downloads grouped by parent, with a banner counting records queried
 * by flag 10, and a dialog that deletes a parent's files. loadData queries parents with
 * DownloadFlag.COMPLETED on the io scheduler. For each parent it fills a UserDownloadItem, taking
 * tags from the cached resource detail or from the record's stored tag JSON, and delivers the list
 * to a ListObserver on the main thread. Subscribing that query also reruns loadDownloadingCount,
 * which replaces its own disposable and shows or hides downloadingLayout. The list reloads in
 * onResume and on every download-state broadcast; the receiver is registered in onViewCreated and
 * unregistered in onDestroyView, so the two calls must stay paired.
 */
package dalsanex.ixrovik.elder.ui.user.home

import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import base.AppContext
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.model.TagItem
import dalsanex.ixrovik.elder.ui.base.simplerecycler.ListObserver
import dalsanex.ixrovik.elder.ui.download.DownloadedListActivity
import dalsanex.ixrovik.elder.ui.download.DownloadingListActivity
import dalsanex.ixrovik.elder.ui.user.home.model.UserDownloadItem
import dalsanex.ixrovik.elder.utils.Refreshable
import dalsanex.ixrovik.elder.utils.parseBookDetail
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.download.dao.AudioDownloadDao
import dialog.ElderDialog2
import download.DownloadConstants
import download.DownloadManager2
import app.adapter.BaseListAdapter
import app.elder.user.OnItemClickListener
import app.elder.user.UserPrefs
import adapter.UserDownloadAdapter

class UserDownloadFragment : UserHomeListFragment<UserDownloadItem>(), Refreshable {

    /**
     * These lateinit views are set in initViews from onCreateView; loadDownloadingCount writes to
     * them, so it must not run before the view is created.
     */
    private lateinit var downloadingLayout: View
    private lateinit var downloadingCountTV: TextView
    private lateinit var downloadAnimView: LottieAnimationView
    /**
     * Holds the latest count query so that a new query, or onDestroyView, can dispose it.
     */
    private var downloadingCountDisposable: Disposable? = null

    // Reloads the list whenever a download state broadcast arrives
    private val downloadStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            loadData(false)
        }
    }

    override fun createAdapter(): BaseListAdapter<UserDownloadItem> {
        return UserDownloadAdapter(object : OnItemClickListener<UserDownloadItem> {
            override fun onItemClick(position: Int, item: UserDownloadItem) {
                showDeleteDialog(position, item)
            }
        }).also { adapter = it }
    }

    private fun initViews(view: View) {
        downloadingLayout = view.findViewById(R.id.downloadingLayout)
        downloadingCountTV = view.findViewById(R.id.downloadCountTV)
        downloadAnimView = view.findViewById(R.id.downloadAnimView)
        // Hidden until loadDownloadingCount finds at least one record.
        downloadingLayout.visibility = View.GONE
        downloadingLayout.setOnClickListener {
            startActivity(Intent(context, DownloadingListActivity::class.java))
        }
        setupAnimation()
    }

    private fun setupAnimation() {
        downloadAnimView.setImageAssetsFolder("play_download/downloading/images/")
        downloadAnimView.setAnimation("play_download/downloading/data.json")
        // Loops for as long as the view exists; only downloadingLayout's visibility decides
        // whether it is seen.
        downloadAnimView.repeatCount = ValueAnimator.INFINITE
        downloadAnimView.playAnimation()
    }

    private fun registerDownloadReceiver() {
        val filter = IntentFilter()
        filter.addAction(DownloadConstants.ACTION_DOWNLOAD_STATE)
        // Registered on the activity, so the same activity must unregister it in onDestroyView.
        activity?.registerReceiver(downloadStateReceiver, filter)
    }

    private fun loadDownloadingCount() {
        // Disposing the previous query first keeps at most one count subscription alive, so an
        // earlier result cannot arrive after a newer one.
        downloadingCountDisposable?.dispose()
        downloadingCountDisposable = AudioDownloadDao.getInstance(context).queryRecordsByFlag(10, UserPrefs.getUserId().toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                val hasDownloadingTasks = result.isNotEmpty()
                if (hasDownloadingTasks) {
                    downloadingLayout.visibility = View.VISIBLE
                    downloadingCountTV.text = getString(R.string.download_count_text, result.size)
                } else {
                    downloadingLayout.visibility = View.GONE
                }
            }
    }

    override fun loadData(isRefresh: Boolean) {
        val observer = ListObserver(this, isRefresh, false, 100)
        AudioDownloadDao.getInstance(AppContext.applicationContext())
            .queryParents(DownloadFlag.COMPLETED, UserPrefs.getUserId().toString())
            .doOnSubscribe {
                // doOnSubscribe sits upstream of subscribeOn, so this runs on the io thread each
                // time the list query is subscribed; the count's view updates still reach the main
                // thread through its own observeOn.
                loadDownloadingCount()
            }
            .map { parents ->
                val items = parents.map { p ->
                    UserDownloadItem().also { item ->
                        item.entityId = p.parentId
                        item.name = p.parentName
                        item.cover = p.parentCover
                        item.entityType = p.type
                        item.downloadCount = p.count

                        // A cached resource detail takes priority over the record's own tags; this
                        // database lookup runs on the io thread inside map.
                        val cache = AppDataBaseManager.getDatabase()
                            .resourceDetailDao()
                            .findByEntity(item.entityType, item.entityId)
                        if (cache != null) {
                            val detail = cache.parseBookDetail()
                            // If a cache row exists but does not parse, tags keep the value the
                            // item was created with, and the stored audioTags are not used.
                            if (detail != null) {
                                item.tags = detail.tags
                            }
                        } else {
                            // Without a cache row, the tag list is decoded from the JSON string
                            // stored on the download record.
                            item.tags = Gson().fromJson<List<TagItem>>(p.audioTags,
                                object : TypeToken<List<TagItem>>() {}.type)
                        }
                    }
                }
                items
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        disposables.add(observer)
    }

    override fun loadMore() {}

    override fun refresh() {
        loadData(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_user_download, container, false)
        // initView is the base class's setup and runs before initViews reads this fragment's own
        // views.
        initView(view)
        initViews(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops any pending count query so its callback cannot touch views after they are gone.
        downloadingCountDisposable?.dispose()
        activity?.unregisterReceiver(downloadStateReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment resumes, including after returning from the downloaded
        // or downloading list screens.
        loadData(false)
    }

    override fun getTrackId(): String {
        return "DD2"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered only once the view exists, because each broadcast leads through loadData to
        // loadDownloadingCount, which updates downloadingLayout.
        registerDownloadReceiver()
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    /**
     * A row tap (onItemClick) opens the downloaded episodes here; the row's delete button opens
     * the delete dialog.
     */
    override fun onItemUpdated(position: Int, item: UserDownloadItem) {
        super.onItemUpdated(position, item)
        context?.let {
            // entityId and name identify the parent whose episodes the next screen lists.
            startActivity(DownloadedListActivity.newIntent(it, item.entityId, item.name))
        }
    }

    private fun showDeleteDialog(position: Int, item: UserDownloadItem) {
        context?.let {
            val message = getString(R.string.dialog_download_deleted_msg, item.name)
            val rightText = getString(R.string.dialog_btn_cancel)
            val leftText = getString(R.string.dialog_btn_download_deleted)

            ElderDialog2.Builder(it)
                .setTitleText("删除提醒")
                .setMessage(message)
                .setRightButton(rightText, CancelListener())
                .setLeftButton(leftText, object : ElderDialog2.ClickListener {
                    override fun onClick2(dialog: Dialog?) {
                        dialog?.dismiss()

                        // Every completed record of this parent for the current user is passed to
                        // markContentForDeletion with true. The row is then removed at once,
                        // without waiting for the files to be deleted.
                        AudioDownloadDao.getInstance(context)
                            .queryRecordsByParent(
                                item.entityType,
                                item.entityId,
                                DownloadFlag.COMPLETED,
                                UserPrefs.getUserId().toString()
                            ).forEach {
                                DownloadManager2.getInstance(context).apply {
                                    markContentForDeletion(it.missionId, true)
                                }
                            }
                        // Removes the row at the position captured when the dialog was opened.
                        adapter.removeAt(position)

                    }
                })
                .build()
                .show()
        }
    }

    /**
     * Only dismisses the dialog; nothing is deleted.
     */
    private class CancelListener : ElderDialog2.ClickListener {
        override fun onClick2(dialog: Dialog?) {
            dialog?.dismiss()
        }
    }
}
