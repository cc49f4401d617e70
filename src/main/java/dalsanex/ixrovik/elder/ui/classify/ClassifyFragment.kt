/*
 * Shows resource label types as tabs over a ViewPager of list pages, with a search button, a back
 * button and a popup for picking a label. onCreateView inflates the layout through ViewCache and
 * wires the title bar, indicator, pager and UI-state manager; onViewCreated then observes
 * labelTypesLiveData. The first non-empty result fills indicatorAdapter and only then attaches the
 * pager adapter, which takes its page count and label ids from indicatorAdapter. The starting page
 * follows labelId. The popup and indicator clicks both move the pager, and retry or a first
 * observation calls refreshData.
 */
package dalsanex.ixrovik.elder.ui.classify

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.ViewPager
import app.classify.adapter.ResourceLabelAdapter
import app.listing.UiStateManager
import app.listing.ViewCache
import app.listing.createUiStateManager
import app.onlineconfig.OnlineConfigStore
import app.track.fragment.TrackedFragment
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.ResourceLabelType
import dalsanex.ixrovik.elder.ui.classify.viewmodel.ClassifyViewModel
import dalsanex.ixrovik.elder.ui.search.SearchActivity
import dalsanex.ixrovik.elder.view.TitleBarView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

open class ClassifyFragment: TrackedFragment() {

    protected lateinit var titleBar: TitleBarView
    private lateinit var indicator: MagicIndicator
    private lateinit var viewPage: ViewPager
    protected lateinit var uiStateHelp: UiStateManager
    private lateinit var indicatorAdapter: ResourceLabelAdapter
    private var popupWindows: ClassifyLabelPopupWindows? = null

    /**
     * onCreateView goes through this cache, and onDestroy and onDestroyView check hasView to
     * decide which of them resets uiStateHelp.
     */
    private val viewCreator = ViewCache()
    open val layoutId: Int get() = R.layout.fragment_classify

    private val navArgs by navArgs<ClassifyFragmentArgs>()
    /**
     * Subclasses may override this; any value of zero or below makes findLabelIndex open the first
     * page.
     */
    open val labelId: Int get() = navArgs.labelTypeId

    protected val viewModel: ClassifyViewModel by viewModels()

    // magicIndicator + popup
    private fun initView(v: View) {
        // 标题栏视图
        titleBar = v.findViewById(R.id.title)
        titleBar.setRightIconColorFilter(Color.parseColor("#333332"))
        titleBar.setRightClickListener { openSearch() }
        titleBar.setLeftClickListener { goBack() }
        // 左侧图标也返回
        titleBar.setLeftClickIVListener { goBack() }

        // MagicIndicator
        indicator = v.findViewById(R.id.indicator)
        // Clicks past the pager's page count are ignored, so before the pager adapter exists
        // (count 0) a tab click does nothing.
        indicatorAdapter = ResourceLabelAdapter { _, position ->
            if (position < (viewPage.adapter?.count ?: 0)) {
                viewPage.setCurrentItem(position, false)
            }
        }
        val navigator = CommonNavigator(v.context).apply {
            setEnablePivotScroll(true)
            setAdjustMode(false)
            setSmoothScroll(true)
            setFollowTouch(false)
            clipChildren = false
            adapter = indicatorAdapter
        }
        indicator.navigator = navigator
        // popup button
        v.findViewById<View>(R.id.indicator_btn).setOnClickListener { showLabelPopup() }

        // ViewPager
        viewPage = v.findViewById(R.id.viewPager)
        // With state saving off, the framework does not restore the pager's page; the start page
        // comes from findLabelIndex instead.
        viewPage.isSaveFromParentEnabled = false
        viewPage.isSaveEnabled = false
        // Two pages on each side stay created, while BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT below
        // resumes only the visible one.
        viewPage.offscreenPageLimit = 2
        ViewPagerHelper.bind(indicator, viewPage)

        v.findViewById<ViewGroup>(R.id.content_root)?.let { root ->
            uiStateHelp = root.createUiStateManager(
                onRetry = { refreshData() }
            ) ?: return
        }
    }

    private fun openSearch() {
        activity?.let { it.startActivity(Intent(it, SearchActivity::class.java)) }
    }
    private fun goBack() {
        activity?.onBackPressed()
    }

    private fun observeData() {
        // A null value is ignored, an error shows the error state, empty or null data shows
        // "empty", and data builds the pager only while it has no adapter, so later emissions do
        // not rebuild the pages.
        viewModel.labelTypesLiveData.observe(viewLifecycleOwner, Observer { result ->
           if (result == null) return@Observer
            if (result.error == null) {
                if (!result.data.isNullOrEmpty()) {
                    uiStateHelp.clearState()
                    if (viewPage.adapter == null) {
                        // The items must be set first, because ClassifyPagerAdapter.getCount reads
                        // indicatorAdapter.count.
                        indicatorAdapter.setItems(result.data)
                        viewPage.adapter = ClassifyPagerAdapter(childFragmentManager)
                        val initIndex = findLabelIndex(result.data)
                        viewPage.adapter?.notifyDataSetChanged()

                        viewPage.currentItem = initIndex
                    }
                } else {
                    uiStateHelp.showState("empty")
                }
            } else {
                uiStateHelp.showErrorState()
            }
        })

        // Loads only when nothing is cached yet, so a recreated view with an existing value reuses
        // it instead of reloading.
        if (viewModel.labelTypesLiveData.value == null) {
            refreshData()
        }
    }

    /**
     * Does nothing until labels have loaded; the popup is created once and then reused, refreshed
     * with the current page each time it opens.
     */
    private fun showLabelPopup() {
        val ctx = context ?: return
        val data = viewModel.labelTypesLiveData.value ?: return
        val result = data.data ?: return
        if (popupWindows == null) {
            popupWindows = ClassifyLabelPopupWindows(ctx)
            popupWindows?.setOnDismissListener { onPopupDismiss() }
        }
        popupWindows?.updateLabels(result, viewPage.currentItem)
        popupWindows?.showAsDropDown(titleBar)
    }

    /**
     * The popup's selectedIndex is treated as a pager position, and the jump is made without
     * animation.
     */
    private fun onPopupDismiss() {
        val pw = popupWindows ?: return
        val selectedLabel = pw.selectedIndex
        val currentLabel = viewPage.currentItem
        // 确保 ViewPager 切到选中页面
        if (currentLabel != selectedLabel) {
            viewPage.setCurrentItem(selectedLabel, false)
        }
    }

    /**
     * For example, labelId 7 with label ids [3, 7, 9] gives 1, while labelId 5 makes indexOfFirst
     * return -1, which falls back to 0.
     */
    private fun findLabelIndex(typeIds: List<ResourceLabelType>?): Int {
        val targetId = labelId
        if (targetId <= 0 || typeIds.isNullOrEmpty()) return 0
        return typeIds.indexOfFirst { it.labelTypeId == targetId }.takeIf { it >= 0 } ?: 0
    }

    open fun refreshData() {
        uiStateHelp.showLoading()
        viewModel.loadLabelTypes()
    }

    open fun initViews(rootView: View) {
        initView(rootView)
    }

    override fun getTrackId(): String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return viewCreator.getOrCreateView {
            inflater.inflate(layoutId, container, false).also { initViews(it) }
        }
    }

    /**
     * When the view is cached, onDestroyView skips the reset, so it is done here once the fragment
     * itself goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(viewCreator.hasView()){
            uiStateHelp.reset()
        }
    }

    /**
     * Without a cached view, each view teardown resets the state manager; with a cache, the reset
     * waits for onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (!viewCreator.hasView()) {
            uiStateHelp.reset()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
    }

    /**
     * The config value is parsed as an Int; a non-numeric string gives 0, which hides the VIP
     * card, and any value above 0 shows it.
     */
    open fun createListFragment(labelTypeId: Int): ClassifyListFragment {
            val showUserCard = OnlineConfigStore
                .getConfigValue(
                    MainApplication.application,
                    "elder_show_user_card_view_4")
                .toIntOrNull()
                ?: 0

            val fragment = ClassifyListFragment.newInstance(labelTypeId, isShowVip = showUserCard > 0)

            return fragment
    }

    /**
     * Pages mirror indicatorAdapter, so its items must be set before this adapter is attached; a
     * position with no item builds a list for label id -1.
     */
    inner class ClassifyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = indicatorAdapter.count
        override fun getItem(position: Int): Fragment {
            val typeId = indicatorAdapter.getItem(position)?.labelTypeId ?: -1
            return createListFragment(typeId)
        }
    }
}
