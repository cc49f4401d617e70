/*
 * Shows the detail page of one resource: a header with name, cover, status, play count and VIP
 * tag, collect, share and download buttons, and a two-tab pager with an introduction and a chapter
 * list. Subclasses supply the view model, the chapter fragment and the resource type. Setup runs
 * in order: onCreateView binds views, then onViewCreated subscribes to download changes and starts
 * loading. The first detail delivered by the view model builds the pager, and later refreshed
 * details only rebind the header and refresh the page fragments. The download button follows
 * records read on a background thread each time the detail is bound, the fragment resumes or a
 * download change arrives.
 */
package dalsanex.ixrovik.elder.ui.detail

import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.ShareEventReceive
import dalsanex.ixrovik.elder.model.ShareState
import dalsanex.ixrovik.elder.ui.common.ex.setupSmartRefresh
import dalsanex.ixrovik.elder.ui.detail.model.BaseChapter
import dalsanex.ixrovik.elder.ui.detail.model.BaseResourceDetail
import dalsanex.ixrovik.elder.ui.download.DownloadingListActivity
import dalsanex.ixrovik.elder.ui.login.OneKeyLoginHelper
import dalsanex.ixrovik.elder.utils.CollectManager
import dalsanex.ixrovik.elder.utils.CoverLoader
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.Refreshable
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.utils.addImageSize
import dalsanex.ixrovik.elder.utils.formatCount
import dalsanex.ixrovik.elder.utils.roundedCornersTransform
import dalsanex.ixrovik.elder.view.ResourceDetailClassicsHeader
import dalsanex.ixrovik.elder.view.ResourceDetailSmartRefreshLayout
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord
import download.DownloadConstants
import chapter.AnimEvent
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.download.dao.AudioDownloadDao
import dialog.ElderDialog2
import dialog.ShareDialog
import download.DownloadManager2
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.title.ResourcePagerTitle
import app.track.fragment.TrackedFragment
import app.elder.user.UserPrefs
import app.util.StatusBarUtils
import app.util.StringUtils
import app.detail.BaseDetailViewModel

abstract class BaseResourceDetailFragment<T : BaseResourceDetail, K : BaseChapter> : TrackedFragment(), View.OnClickListener {
    private lateinit var refreshLayout: ResourceDetailSmartRefreshLayout
    private lateinit var magicIndicator: MagicIndicator
    private lateinit var navigator: CommonNavigator
    private lateinit var viewPager: ViewPager
    private lateinit var backgroundView: ImageView
    private lateinit var nameView: TextView
    private lateinit var coverView: ImageView
    private lateinit var typeNameView: TextView
    private lateinit var stateView: TextView
    private lateinit var playCountView: TextView
    private lateinit var vipTagView: ImageView
    private lateinit var spaceLine: View
    private lateinit var collectIconView: ImageView
    private lateinit var collectTextView: TextView
    private lateinit var contentLayout: ViewGroup
    private lateinit var downloadingView: View
    private lateinit var downloadPauseView: ImageView
    private lateinit var downloadingAnimView: LottieAnimationView

    /**
     * Called once in initData and stored in viewModel before any load or observation starts.
     */
    abstract fun createViewModel(): BaseDetailViewModel<T>
    protected lateinit var viewModel: BaseDetailViewModel<T>

    private var shareDialog: ShareDialog? = null
    /**
     * Read from the "id" argument and used with getResourceType as the key for collect state,
     * download records and the description page; stays 0 when the argument is missing.
     */
    protected var detailId: Long = 0
        private set
    /**
     * Null until the first successful load; the pager adapters dereference it, so the pager is
     * only built after bindDetail has set it.
     */
    protected var detail: T? = null
        private set
    private var resourceName: String = ""
    /**
     * Set only by the first load: true after a non-null detail, false after a failed one, and it
     * decides whether a pull-to-refresh calls refreshData or loadData again.
     */
    private var hasDetail: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_resource_detail, container, false).also { initView(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The emitted value is ignored; any download change simply re-reads the records for the
        // button, and the observation ends with the view lifecycle.
        DownloadManager2.getInstance(context).downloadChangeData().observe(viewLifecycleOwner, ::onUserChanged)
        registerDownloadReceiver()
        // initData must run after initView because it writes to nameView and the collect views.
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Skipped before the first load, since bindDetail already queries the records once the
        // detail arrives.
        if (detail != null) {
            refreshDownloadRecords()
        }
    }

    private fun registerDownloadReceiver() {
        val filter = IntentFilter()
        filter.addAction(DownloadConstants.ACTION_DOWNLOAD_STATE)
        // The receiver is registered on the host activity, so onDestroy also unregisters it
        // through the activity.
        activity?.registerReceiver(downloadStateReceiver, filter)
    }

    private val downloadStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshDownloadRecords()
        }
    }

    private fun isRefreshEnabled(): Boolean = false

    private fun isLoadMoreEnabled(): Boolean = false

    private fun onLoadMore(refreshLayout: RefreshLayout) {

    }

    /**
     * With a detail already shown, the refresh path is used so the pager is kept; after a failed
     * first load the full load runs again, which builds the pager on success.
     */
    private fun onRefresh(refreshLayout: RefreshLayout) {
        if (hasDetail) {
            viewModel.refreshData()
        } else {
            viewModel.loadData()
        }
    }

    /**
     * Defaults to 0; subclasses override it, and the value is passed to CollectManager, the
     * download query and the description page.
     */
    protected open fun getResourceType(): Int = 0

    private fun initView(view: View) {
        refreshLayout = view.findViewById(R.id.smartRefreshLayout)
        refreshLayout.setupSmartRefresh(
            header = ResourceDetailClassicsHeader(view.context),
            onRefresh = ::onRefresh,
            onLoadMore = ::onLoadMore,
            enableLoadMore = isLoadMoreEnabled()
        )
        refreshLayout.setEnableOverScrollDrag(isRefreshEnabled())
        magicIndicator = view.findViewById(R.id.magicIndicator)
        navigator = CommonNavigator(activity)
        magicIndicator.navigator = navigator
        viewPager = view.findViewById(R.id.viewPager)
        viewPager.addOnPageChangeListener(pageChangeListener)
        ViewPagerHelper.bind(magicIndicator, viewPager)

        backgroundView = view.findViewById(R.id.bgView)
        nameView = view.findViewById(R.id.nameTV)
        coverView = view.findViewById(R.id.coverIV)
        typeNameView = view.findViewById(R.id.typeNameTV)
        stateView = view.findViewById(R.id.stateTV)
        spaceLine = view.findViewById(R.id.spaceLine)
        playCountView = view.findViewById(R.id.playCountTV)
        downloadingView = view.findViewById(R.id.downloadLayout)
        downloadingAnimView = view.findViewById(R.id.downloadAnimView)
        collectIconView = view.findViewById(R.id.collectStateIV)
        collectTextView = view.findViewById(R.id.collectStateTV)
        vipTagView = view.findViewById(R.id.tagIV)
        contentLayout = view.findViewById(R.id.contentLayout)
        downloadPauseView = view.findViewById(R.id.downliadPauseIV)

        // The title bar is resized to the status bar height so it acts as a spacer under the
        // system status bar.
        view.findViewById<View>(R.id.titleBar).let {
            val layoutParams = it.layoutParams
            layoutParams.height = StatusBarUtils.getStatusBarHeight(view.context)
            it.layoutParams = layoutParams
        }

        view.findViewById<TextView>(R.id.backTV).setOnClickListener(this@BaseResourceDetailFragment)
        view.findViewById<ImageView>(R.id.backIV).setOnClickListener(this@BaseResourceDetailFragment)
        view.findViewById<View>(R.id.collectLayout).setOnClickListener(this@BaseResourceDetailFragment)
        view.findViewById<View>(R.id.shareLayout).setOnClickListener(this@BaseResourceDetailFragment)
        downloadingView.setOnClickListener(this@BaseResourceDetailFragment)
    }

    private fun initData() {
        // When arguments are absent, detailId stays 0 and the name stays empty.
        arguments?.let {
            detailId = it.getLong("id", 0)
            resourceName = it.getString("name", "")
        }
        // The name from the arguments is shown at once, before the network detail arrives and
        // replaces it in bindDetail.
        nameView.text = resourceName
        // Needs detailId from the arguments, which is why it comes after they are read.
        updateCollectState()
        viewModel = createViewModel()
        viewModel.loadData()
        observeViewModel()
    }

    private val collectCallback = CollectResultListener()

    private val pageChangeListener = PageChangeListener()

    private fun observeViewModel() {
        viewModel.detailData().observe(viewLifecycleOwner, ::onDetailLoaded)
        viewModel.refreshedDetailData().observe(viewLifecycleOwner, ::onDetailUpdated)
    }

    /**
     * Handles the first load: finishes the refresh spinner either way, then binds and builds the
     * pager, or shows a network error toast and leaves hasDetail false.
     */
    private fun onDetailLoaded(detail: T?) {
        refreshLayout.finishRefresh()
        detail?.let {
            hasDetail = true
            bindDetail(it, false)
        } ?: run {
            MessageToast.showMessage(context!!, this.getString(R.string.tips_net_error))
            hasDetail = false
        }
    }

    /**
     * Handles a pull-to-refresh result: rebinds the header without rebuilding the pager and asks
     * each page fragment created by DetailPagerAdapter to refresh; a null result only shows the
     * error toast and keeps the old detail.
     */
    private fun onDetailUpdated(detail: T?) {
        refreshLayout.finishRefresh()
        detail?.let {
            bindDetail(it, true)
            pageFragments.forEach {
                it.refresh()
            }
        } ?: run {
            MessageToast.showMessage(context!!, this.getString(R.string.tips_net_error))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnimEvent(event: AnimEvent) {
        throw NullPointerException()
    }

    /**
     * Stores the detail, then fills the header; isHasLoaded is false only for the first load,
     * which is the only call that builds the pager.
     */
    private fun bindDetail(detail: T, isHasLoaded: Boolean) {
        this.detail = detail
        nameView.text = detail.name
        typeNameView.text = detail.typeName
        // The status text is picked by isEndState, one string for finished resources and another
        // for ongoing ones.
        stateView.text = this.getString(if (detail.isEndState()) R.string.resource_detail_state_end else R.string.resource_detail_state_series)
        playCountView.text = this.getString(R.string.resource_detail_play_count, detail.play.formatCount())
        spaceLine.visibility = View.VISIBLE
        vipTagView.setVisibility(if (detail.isVIPTag()) View.VISIBLE else View.GONE)
        Glide.with(context!!)
            .asBitmap()
            .load(detail.cover?.addImageSize(180, 254))
            .into(backgroundView)
        CoverLoader.loadWithOptions(coverView, detail.cover, detail.isVIPTag(), roundedCornersTransform(resources.getDimensionPixelSize(R.dimen.dimen_4)))
        refreshDownloadRecords()
        if (!isHasLoaded) {
            setupPager()
        }
    }

    private fun setupPager() {
        navigator.setAdapter(TabTitleAdapter())
        viewPager.adapter = DetailPagerAdapter(childFragmentManager)
        // The page opens on the chapter tab, so effectiveHeight starts at the content height; it
        // is recomputed on each page change by PageChangeListener.
        viewPager.currentItem = 1
        refreshLayout.effectiveHeight = if (viewPager.currentItem == 0) 0 else resources.getDimensionPixelSize(R.dimen.resources_detail_content_height)
    }

    private fun onUserChanged(changed: Int?) {
        refreshDownloadRecords()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view model created in initData and removes the receiver registered in
        // onViewCreated.
        viewModel.clear()
        activity?.unregisterReceiver(downloadStateReceiver)
        dismissShareDialog()
    }

    private fun dismissShareDialog() {
        // Only dismissed if it is still attached; dismissAllowingStateLoss avoids a failure when
        // this runs after the state was saved.
        shareDialog?.takeIf {
            it.isAdded
        }?.dismissAllowingStateLoss()
    }

    /**
     * Not logged in opens the one-key login; already collected asks for confirmation before
     * cancelling; otherwise collects directly. Both CollectManager calls report to
     * collectCallback, which refreshes the button.
     */
    private fun toggleCollect() {
        if (!UserPrefs.isLoggedIn()) {
            OneKeyLoginHelper.start(context as Activity, null)
        } else {
            if (CollectManager.isCollected(getResourceType(), detailId)) {
                context?.let {
                    ElderDialog2.Builder(it)
                        .setTitleText("提示")
                        .setMessage("确定取消收藏吗")
                        .setRightButton("取消", DismissDialogListener())
                        .setLeftButton("确定", object : ElderDialog2.ClickListener {
                            override fun onClick2(dialog: Dialog?) {
                                dialog?.dismiss()
                                CollectManager.cancelCollect(getResourceType(), detailId, collectCallback)
                            }
                        })
                        .build().show()
                }
            } else {
                CollectManager.addCollect(getResourceType(), detailId, collectCallback)
            }
        }
    }

    private fun showShareDialog() {
        // A new dialog is built on each click; when no detail is loaded the strings are null and
        // the id is -1.
        shareDialog = ShareDialog()
        val args = Bundle()
        args.putString("title", detail?.name)
        args.putString("desc", detail?.desc)
        args.putString("cover", detail?.cover)
        args.putLong("id", detail?.id ?: -1)
        shareDialog!!.arguments = args
        shareDialog!!.show(childFragmentManager, "shareDialogFragment")
    }

    private fun startDownloadAnim() {
        downloadingAnimView.visibility = View.VISIBLE
        downloadingAnimView.setImageAssetsFolder("play_download/downloading/images/")
        downloadingAnimView.setAnimation("play_download/downloading/data.json")
        // A repeat count of -1 makes Lottie loop the animation until hideDownloadingAnim clears
        // it.
        downloadingAnimView.repeatCount = -1
        downloadingAnimView.playAnimation()
    }

    private fun hideDownloadingAnim() {
        downloadingAnimView.visibility = View.GONE
        downloadingAnimView.clearAnimation()
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.backTV, R.id.backIV -> {
                activity?.finish()
            }
            R.id.collectLayout -> {
                toggleCollect()
            }
            R.id.shareLayout -> {
                showShareDialog()
            }
            R.id.downloadLayout -> {
                startActivity(Intent(context, DownloadingListActivity::class.java))
            }
        }
    }

    private fun updateCollectState() {
        if (CollectManager.isCollected(getResourceType(), detailId)) {
            collectTextView.text = "已收藏"
            collectIconView.setImageResource(R.drawable.icon_collected_details)
        } else {
            collectTextView.text = "收藏"
            collectIconView.setImageResource(R.drawable.icon_collection_nevbar_white)
        }
    }

    private class DismissDialogListener : ElderDialog2.ClickListener {
        override fun onClick2(dialog: Dialog?) {
            dialog?.dismiss()
        }
    }

    abstract fun createChapterFragment(): BaseChapterFragment<K>

    /**
     * Always two pages: index 0 is the description and every other index is the chapter fragment.
     */
    inner class DetailPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        init {
            // Each new adapter starts with an empty list, so pageFragments only holds the pages of
            // the current pager.
            pageFragments.clear()
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            // The description page reads detail!!, which holds because setupPager is only called
            // from bindDetail after detail is set.
            val fragment: TrackedFragment = if (position != 0) createChapterFragment() else DescriptionFragment.newInstance(getResourceType(), detailId, detail!!.desc)
            // Every page fragment must implement Refreshable, or this cast throws; the list is
            // what onDetailUpdated refreshes.
            pageFragments.add(fragment as Refreshable)
            return fragment
        }
    }

    inner class TabTitleAdapter : CommonNavigatorAdapter() {
        /**
         * The order matches DetailPagerAdapter: the first title is the description tab and the
         * second the chapter tab.
         */
        private val titles = arrayOf("简介", "章节")
        override fun getCount(): Int {
            return titles.size
        }

        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
            return ResourcePagerTitle(context!!).apply {
                normalColor = Color.parseColor("#666666")
                selectedColor = Color.parseColor("#333332")
                titleNormalSize = 20f
                titleSelectedSize = 22f
                setTitle(titles[index])
                // Only the chapter tab shows a badge, holding the section count from the loaded
                // detail.
                if (index == 1) {
                    setTips(detail!!.sections.toString())
                } else {
                    hideTips()
                }
                setOnClickListener {
                    // Switches pages without the scroll animation.
                    selectPage(index, it)
                }
            }
        }

        private fun selectPage(index: Int, v: View) {
            viewPager.setCurrentItem(index, false)
        }

        override fun getIndicator(context: Context?): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
            indicator.lineWidth = context!!.resources.getDimensionPixelSize(R.dimen.dimen_30).toFloat()
            indicator.lineHeight = context.resources.getDimensionPixelSize(R.dimen.dimen_4).toFloat()
            indicator.roundRadius = context.resources.getDimensionPixelSize(R.dimen.dimen_2).toFloat()
            indicator.setColors(Color.parseColor("#F39C11"))
            return indicator
        }
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // On the description tab effectiveHeight is 0; on the chapter tab it is the content
            // height dimension, the same rule setupPager applies to the start page.
            refreshLayout.effectiveHeight = if (position == 0) 0 else resources.getDimensionPixelSize(R.dimen.resources_detail_content_height)
        }
    }

    private var pageFragments: ArrayList<Refreshable> = arrayListOf()

    private inner class CollectResultListener : CollectManager.CollectListener {
        // A successful collect shows a popup and switches the button to the collected state; a
        // failure only shows the message from the callback.
        override fun onAddCollect(success: Boolean, msg: String) {
            if (success) {
                ToastUtils.showPopup(context, "收藏成功", R.drawable.icon_collected_details, 0, 1)
                updateCollectState()
            } else {
                ToastUtils.showText(msg)
            }
        }

        override fun onCancelCollect(success: Boolean, msg: String) {
            // The message is shown whether or not cancelling succeeded; the button is only reset
            // on success.
            ToastUtils.showText(msg)
            if (success) {
                updateCollectState()
            }
        }
    }

    private val pointBuffer = FloatArray(2)

    override fun isEventBusEnabled(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareEvent(state: ShareState) {
        context?.let {
            val message = ShareEventReceive.onReceive(it, state)
            if (!StringUtils.isEmpty(message)) {
                ToastUtils.showText(message)
            }
        }
    }

    private fun refreshDownloadRecords() {
        // Emits one list read on the io thread and hands it to the main thread, where the button
        // views can be changed.
        Observable.create<List<DownloadAudioRecord>> {
            queryDownloadRecords(it)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateDownloadButtons(it)
            }
    }

    private fun queryDownloadRecords(it: ObservableEmitter<List<DownloadAudioRecord>>) {
        // Records are filtered by resource type, detailId and the current user's id.
        it.onNext(AudioDownloadDao.getInstance(context).queryRecordsByParent(getResourceType(), detailId, 10, UserPrefs.getUserId().toString()))
    }

    /**
     * No records hides the button. If any record is WAITING or STARTED the looping animation plays
     * and the pause icon hides, so a list with one WAITING record and one in another state still
     * animates; when none are, the pause icon shows and the animation stops.
     */
    private fun updateDownloadButtons(records: List<DownloadAudioRecord>) {
        if (records.isNotEmpty()) {
            downloadingView.visibility = View.VISIBLE
            val isDownloading = records.any {
                it.flag == DownloadFlag.WAITING || it.flag == DownloadFlag.STARTED
            }
            if (isDownloading) {
                downloadPauseView.visibility = View.GONE
                startDownloadAnim()
            } else {
                downloadPauseView.visibility = View.VISIBLE
                hideDownloadingAnim()
            }
        } else {
            downloadingView.visibility = View.GONE
        }
    }
}
