/*
 * Shows the chapter list of one resource and a menu bar for batch download, jumping to a chapter
 * section, and playing. The view is inflated in onCreateView, where initView binds the menu views;
 * onViewCreated then reads the arguments, refreshes the play button and registers a local
 * broadcast receiver that keeps the highlighted row and play button in step with the shared
 * player. Taps on the menu, on rows or on the play button either pause the player or open
 * MediaPlayerActivity with a scene transition. The start point comes from the recent-listen
 * record, the tapped chapter's page and section, or page 1 position 1. Subclasses supply the
 * loading and the handling of the chosen chapter section and download pages.
 */
package dalsanex.ixrovik.elder.ui.detail

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.ui.base.simplerecycler.SimpleRecyclerFragment
import dalsanex.ixrovik.elder.ui.detail.adapter.ChapterListAdapter
import dalsanex.ixrovik.elder.ui.detail.model.BaseChapter
import dalsanex.ixrovik.elder.ui.detail.model.BaseResourceDetail
import dalsanex.ixrovik.elder.ui.detail.model.ChapterSectionItem
import dalsanex.ixrovik.elder.ui.play.ChapterListDialog
import dalsanex.ixrovik.elder.ui.play.MediaPlayerActivity
import dalsanex.ixrovik.elder.utils.ChapterSectionUtils
import dalsanex.ixrovik.elder.utils.PayHelper
import dalsanex.ixrovik.elder.utils.Refreshable
import dalsanex.ixrovik.elder.utils.chapterToDownloadAudioBean
import dalsanex.ixrovik.elder.view.DownloadStateView
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import uistate.ColorEmptyViewConfig
import uistate.EmptyViewConfig
import chapter.ChapterIndex
import app.elder.user.OnItemClickListener
import app.player.NotificationUpdater
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.playerconfig.PlayerHolder

/**
 * T is the chapter row type shown by the ChapterListAdapter; subclasses must implement
 * onChapterSelected, onDownloadSelected, viewModelLoadData and viewModelLoadMore.
 */
abstract class BaseChapterFragment<T : BaseChapter> : SimpleRecyclerFragment<T>(), ChapterListAdapter.DownloadIconClickListener,
    View.OnClickListener,
    Refreshable {

    /**
     * Kept so the selection callbacks and onDestroyView can dismiss whichever dialog is currently
     * stored; only this class assigns them.
     */
    protected var chapterSelectionDialog: ChapterSelectionDialog? = null
        private set
    protected var downloadSelectionDialog: DownloadSelectionDialog? = null
        private set

    /**
     * 资源的ID
     */
    protected var resourceId = 0L
        /**
         * Set only in readArguments; stays 0 when the "id" argument is absent, and every "belongs
         * to this resource" check compares a chapter's parentId against it.
         */
        private set
    /**
     * Comes from the "data" argument; showDownloadSelection and showChapterSelection dereference
     * it with !!, so it must be present before those menu items are tapped, while
     * onDownloadIconClick simply does nothing when it is null.
     */
    protected var resourceDetail: BaseResourceDetail? = null
        private set
    private var keepPlayListExtras = false
    private val pageSize = 50
    /**
     * These three views are assigned in initView, which runs from onCreateView, so
     * updatePlayStateView and readArguments are only safe after the view has been inflated.
     */
    private lateinit var playStateImage: ImageView
    private lateinit var playStateText: TextView
    private lateinit var menuLayoutView: View
    protected val playerMusicItems = ArrayList<MusicItem<*>>()

    /**
     * Reacts to every broadcast matching NotificationUpdater's filter; when the player's current
     * item belongs to another resource, nothing changes here, so the old highlight remains until
     * an item of this resource plays again.
     */
    private val playerStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val controller = PlayerHolder.getInstance().controller
            val mediaItem = controller?.currentItem
            if (controller == null || mediaItem == null) return
            val data = mediaItem.data as ResourceChapterItem
            val parentId = data.parentId
            if (parentId == resourceId) {//播放所属当前项目
                val currentChapterId = data.chapterId
                setPlayingChapterId(currentChapterId)
                updatePlayStateView()
            }
        }
    }

    /**
     * Unregisters the receiver that onViewCreated registered, so each view lifetime has exactly
     * one registration; dialogs are dismissed allowing state loss because this can run after the
     * state has been saved.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(playerStateReceiver)
        dismissChapterDialog()
        dismissDownloadDialog()
    }

    /**
     * Dismisses only a dialog that is still added; a null or already removed dialog is ignored.
     */
    private fun dismissChapterDialog() {
        val fragment = chapterSelectionDialog ?: return
        if (fragment.isAdded) {
            fragment.dismissAllowingStateLoss()
        }
    }

    private fun dismissDownloadDialog() {
        val fragment = downloadSelectionDialog ?: return
        if (fragment.isAdded) {
            fragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Chooses among three cases. If the current item is from this resource and playing, it pauses
     * and stays here. If it is from this resource but paused, it opens the player without start
     * arguments, so the existing item continues. Otherwise it opens the player at the
     * recent-listen page and position, or at 1,1 when there is no record or no current item. With
     * no controller, nothing happens.
     */
    private fun startPlayback() {
        val controller = PlayerHolder.getInstance().controller ?: return
        val item = controller.currentItem
        val intent: Intent
        val options: Bundle?
        if (item != null) {
            val chapterItem = (item.data as ResourceChapterItem)
            if (chapterItem.parentId == resourceId) {
                if (controller.isPlaying) {
                    controller.pause()
                } else {
                    val compat =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity)
                    intent = Intent(requireContext(), MediaPlayerActivity::class.java)
                    intent.putExtra("isRunTransition", true)
                    options = compat.toBundle()
                    ContextCompat.startActivity(requireContext(), intent, options)
                }
                // The paused case already started the activity, so returning here avoids starting
                // it a second time below.
                return
            } else {
                val recentDao = AppDataBaseManager.getDatabase().syncRecentListenDao()
                // The entity type passed to the lookup is 4 when listType is 0 and 2 otherwise;
                // updatePlayStateView uses the same mapping.
                val recent = recentDao.findByEntity(
                    if (this.listType == 0) 4 else 2,
                    resourceId
                )
                val args = MediaPlayerActivity.buildArgs(
                    resourceId,
                    this.listType,
                    recent?.pagenum ?: 1,
                    recent?.listpos ?: 1
                )
                val compat =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity)
                intent = Intent(requireContext(), MediaPlayerActivity::class.java)
                if (args != null) {
                    intent.putExtras(args)
                }
                intent.putExtra("isRunTransition", true)
                options = compat.toBundle()
            }
        } else {
            val compat =
                ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity)
            val args = MediaPlayerActivity.buildArgs(resourceId, this.listType, 1, 1)
            intent = Intent(requireContext(), MediaPlayerActivity::class.java)
            if (args != null) {
                intent.putExtras(args)
            }
            intent.putExtra("isRunTransition", true)
            options = compat.toBundle()
        }
        // Shared start for the other-resource and nothing-playing branches, which both assign
        // intent and options above.
        ContextCompat.startActivity(requireContext(), intent, options)
    }

    /**
     * 呈现下载选择器
     */
    private fun showDownloadSelection() {
        // The resource's sections become the pages offered in the dialog; when currentPageNum
        // returns null because no row is visible, no dialog is shown.
        val pagerInfo = ChapterSectionUtils.INSTANCE.buildChapterSections(resourceDetail!!.sections)
        currentPageNum()?.let {
            val simpleDialog = DownloadSelectionDialog(it, pagerInfo,
                object : DownloadSelectionDialog.PageSelectListener {
                    override fun onPagesSelected(pageNumList: List<Int>, point: FloatArray) {
                        // Reads the stored field rather than the local dialog, so it dismisses
                        // whichever download dialog is current before handing the chosen pages to
                        // the subclass.
                        val fragment = downloadSelectionDialog
                        if (fragment != null && fragment.isAdded) {
                            fragment.dismissAllowingStateLoss()
                        }
                        onDownloadSelected(pageNumList)
                    }
                })
            downloadSelectionDialog = simpleDialog
            simpleDialog.show(childFragmentManager, "downloadSelectionFragment")
        }
    }


    /**
     * Sets the play button label: "pause" while this resource is playing, "continue" when it is
     * paused or a recent-listen record exists, and "play all" otherwise. For example, if the
     * player holds another resource and no record exists, the button reads "全部播放".
     */
    private fun updatePlayStateView() {
        val controller = PlayerHolder.getInstance().controller
        val currentItem = controller?.currentItem
        if (controller != null && currentItem != null) {
            val chapterItem = currentItem.data as ResourceChapterItem
            if (chapterItem.parentId == resourceId) {
                if (controller.isPlaying) {
                    playStateImage.setImageResource(R.drawable.ic_icon_stopall_catalogue)
                    playStateText.text = "暂停播放"
                } else {
                    playStateImage.setImageResource(R.drawable.icon_playall_catalogue)
                    playStateText.text = "继续播放"
                }
                return
            }
        }
        val recent = AppDataBaseManager.getDatabase().syncRecentListenDao().findByEntity(
            if (this.listType == 0) 4 else 2,
            resourceId
        )
        if (recent != null) {
            playStateImage.setImageResource(R.drawable.icon_playall_catalogue)
            playStateText.text = "继续播放"
        } else {
            playStateImage.setImageResource(R.drawable.icon_playall_catalogue)
            playStateText.text = "全部播放"
        }
    }

    /**
     * Besides binding the views, it routes all three menu layouts to onClick and registers this
     * fragment as the adapter's download-icon listener; the adapter must be a ChapterListAdapter
     * or the cast fails.
     */
    override fun initView(view: View) {
        super.initView(view)
        playStateImage = view.findViewById(R.id.playStateIV)
        playStateText = view.findViewById(R.id.playStateTV)
        menuLayoutView = view.findViewById(R.id.menuLayout)
        val downloadView = view.findViewById<View>(R.id.downloadLayout)
        downloadView.setOnClickListener(this)

        val selectView = view.findViewById<View>(R.id.selectLayout)
        selectView.setOnClickListener(this)

        val playView = view.findViewById<View>(R.id.playLayout)
        playView.setOnClickListener(this)

        val chapterAdapter: ChapterListAdapter<*> = this.adapter as ChapterListAdapter
        chapterAdapter.setDownloadListener(this)
    }

    /**
     * 获取当前呈现的页码
     */
    protected open fun currentPageNum(): Int? {
        // The page number comes from the top visible row. For example, if the first visible
        // position is 12 and that row's pageNum is 2, it returns 2. It returns null when no row is
        // visible (-1), and 1 when a row is visible but the item list is empty.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val topItemPosition = layoutManager.findFirstVisibleItemPosition()
        //没有可见条目
        if (topItemPosition == -1) {
            return null
        } else {
            if (adapter.items.isNotEmpty()) {
                val baseChapter = adapter.items[topItemPosition]
                return baseChapter.pageNum
            }
            return 1
        }
    }

    /**
     * Subclasses override this; it selects the recent-listen entity type (0 gives 4, anything else
     * gives 2) and is passed to the player arguments and the download bean.
     */
    protected open val listType: Int
        get() = 0

    /**
     * Returns -1 when there is no controller or current item; it does not check that the item
     * belongs to this resource.
     */
    protected val playingChapterId: Long
        get() {
            val controller = PlayerHolder.getInstance().controller
            val item = controller?.currentItem
            return if (controller != null && item != null) {
                (item.data as ResourceChapterItem).chapterId
            } else -1
        }

    /**
     * 获取当前播放章节在列表中的位置
     */
    protected fun findChapterIndex(tList: List<T>): Int {
        var index = 0
        val playId = this.playingChapterId
        var i = 0
        val size = tList.size
        while (i < size) {
            if (playId == tList[i].id) {
                index = i
                break
            }
            i++
        }
        return index
    }

    /**
     * Called before super.onViewCreated, so resourceId and resourceDetail are already set when the
     * base class's onViewCreated runs; it also needs menuLayoutView and the play views from
     * initView.
     */
    protected open fun readArguments() {
        arguments?.let {
            resourceId = it.getLong("id", 0L)
            resourceDetail = it.getSerializable("data") as BaseResourceDetail?
            if (it.getBoolean("isHideMenu", false)) {
                menuLayoutView.visibility = View.GONE
            }
            keepPlayListExtras =
                it.getBoolean("isKeepPlayListExtrasData", false)
        }
        updatePlayStateView()
    }

    /**
     * For a free chapter, the row is highlighted before the controller check, so it changes even
     * if no controller exists. If that same chapter is already the current item, the player opens
     * with not-play arguments; otherwise it starts at the chapter's page and section. For a paid
     * chapter, a hosting ChapterListDialog is closed first, then the VIP purchase dialog is shown
     * from the activity.
     */
    override fun onItemClick(position: Int, t: T) {
        val isFree = t.isFree
        if (isFree) {
            setPlayingChapterId(t.id)
            val controller = PlayerHolder.getInstance().controller ?: return
            var args: Bundle?
            var options: Bundle?
            val intent: Intent
            val controllerItem = controller.currentItem
            if (controllerItem != null) {
                val chapterItem = (controllerItem.data as ResourceChapterItem)
                if (chapterItem.parentId == resourceId && chapterItem.chapterId == t.id) {
                    args = MediaPlayerActivity.buildNotPlayArgs()
                    val compat =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity)
                    intent = Intent(requireContext(), MediaPlayerActivity::class.java)
                    if (args != null) {
                        intent.putExtras(args)
                    }
                    options = compat.toBundle()
                    intent.putExtra("isRunTransition", true)
                    ContextCompat.startActivity(requireContext(), intent, options)
                    return
                }
            }
            args =
                MediaPlayerActivity.buildArgs(resourceId, this.listType, t.pageNum, t.section)
            val compat =
                ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity)
            intent = Intent(requireContext(), MediaPlayerActivity::class.java)
            if (args != null) {
                intent.putExtras(args)
            }
            options = compat.toBundle()
            intent.putExtra("isRunTransition", true)
            ContextCompat.startActivity(requireContext(), intent, options)
        } else {
            val parentFragment: Fragment? = this.parentFragment
            if (parentFragment is ChapterListDialog) {
                val controlsDialog = parentFragment
                if (controlsDialog.isAdded) {
                    controlsDialog.dismissAllowingStateLoss()
                }
            }
            (this.activity)?.let {
                PayHelper.showBuyVipDialog(it, it.supportFragmentManager)
            }
        }
    }

    /**
     * 章节选择器点击后回调
     */
    abstract fun onChapterSelected(pageInfo: ChapterSectionItem)

    /**
     * Left empty, so a Refreshable refresh request has no effect on this list.
     */
    override fun refresh() {

    }

    /**
     * An offset of 0 puts the row at the top edge of the list.
     */
    protected open fun scrollToPosition(position: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Works like showDownloadSelection: it needs resourceDetail and a visible row, and the
     * callback closes the stored dialog before passing the chosen section to onChapterSelected.
     */
    fun showChapterSelection() {
        val pagerInfo = ChapterSectionUtils.INSTANCE.buildChapterSections(resourceDetail!!.sections)
        currentPageNum()?.let {
            val chapterSelectionFragment = ChapterSelectionDialog(it, pagerInfo,
                OnItemClickListener { _, item ->
                    val fragment = chapterSelectionDialog
                    if (fragment != null && fragment.isAdded) {
                        fragment.dismissAllowingStateLoss()
                    }
                    onChapterSelected(item)
                })
            chapterSelectionDialog = chapterSelectionFragment
            chapterSelectionFragment.show(childFragmentManager, "chapterSelectionFragment")
        }
    }

    /**
     * The icon's own view handles the action, using a download bean built from the chapter,
     * listType and resource detail; the click is ignored while the detail is null.
     */
    override fun onDownloadIconClick(downloadStateView: DownloadStateView, entry: BaseChapter) {
        val resourceDetail = resourceDetail ?: return
        downloadStateView.onActionClick(entry.chapterToDownloadAudioBean(listType, resourceDetail))
    }

    /**
     * 下载选择回调
     */
    abstract fun onDownloadSelected(pageNumList: List<Int>)

    abstract fun viewModelLoadData(b: Boolean)

    abstract fun viewModelLoadMore()

    /**
     * Loading and paging are delegated to the subclass; silence is passed through unchanged.
     */
    override fun loadData(silence: Boolean) = viewModelLoadData(silence)

    override fun loadMore() = viewModelLoadMore()
    /**
     * The highlight is held by the adapter; the receiver, onItemClick and subclasses all update it
     * here.
     */
    protected fun setPlayingChapterId(chapterId: Long) {
        val chapterAdapter: ChapterListAdapter<*> = adapter as ChapterListAdapter
        chapterAdapter.setCurrentChapterId(chapterId)
    }

    fun isUiStateEnabled(): Boolean {
        return true
    }

    /**
     * Click ids other than the three menu layouts are ignored.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.downloadLayout -> {
                showDownloadSelection()
            }
            R.id.selectLayout -> {
                showChapterSelection()
            }
            R.id.playLayout -> {
                startPlayback()
            }
        }
    }

    /**
     * initView must run here, before onViewCreated, because readArguments in onViewCreated touches
     * the views it binds.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_chapter_list, container, false)
        initView(view)
        return view
    }

    /**
     * Delivered on the main thread; any ChapterIndex event triggers a non-silent reload of the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: ChapterIndex) {
        this.loadData(false)
    }

    /**
     * The order is needed: the arguments are read and the play button updated before the base
     * class's onViewCreated runs, and the receiver is registered last, matching the unregister
     * call in onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        readArguments()
        super.onViewCreated(view, savedInstanceState)
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(playerStateReceiver, NotificationUpdater.createIntentFilter())
    }

    override fun isLoadMoreEnabled(): Boolean {
        return true
    }

    /**
     * The empty and loading state uses a white background, pushed down by the dimen_64 dimension.
     */
    override fun createStateBackground(): EmptyViewConfig {
        val emptyBackground = ColorEmptyViewConfig(R.color.color_ffffff)
        emptyBackground.setTopOffset(resources.getDimensionPixelSize(R.dimen.dimen_64))
        return emptyBackground
    }
}
