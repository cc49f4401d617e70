/*
 * Shows the user's home screen: a profile header with avatar, name, id and membership state, a
 * collapsing app bar, and three tabbed pages of child fragments. onCreateView inflates the layout
 * once through viewHelper and wires everything in initView. onViewCreated draws the login state
 * and listens for tab-switch requests. onResume, pull-to-refresh and EventBus events fetch user
 * info from RemoteApi and then redraw the header from UserPrefs. The pager adapter fills
 * fragmentMap so that refresh can reach each created page, and vipCardShown, set from online
 * config, steers the spacing of the list and indicator while the app bar scrolls.
 */
package dalsanex.ixrovik.elder.ui.user.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager

import app.elder.account2.RemoteApi
import app.track.fragment.TrackedFragment
import app.listing.ViewCache
import app.onlineconfig.OnlineConfigStore
import app.title.UserPagerTitle
import app.elder.user.UserPrefs
import app.elder.user.WebUrls
import app.util.StatusBarUtils
import util.IntParser

import dalsanex.ixrovik.elder.model.UserInfo
import dalsanex.ixrovik.elder.ui.common.ex.setupSmartRefresh
import dalsanex.ixrovik.elder.ui.home.HomeIntentViewModel
import dalsanex.ixrovik.elder.ui.home.HomeViewModel
import dalsanex.ixrovik.elder.ui.login.OneKeyLoginHelper
import dalsanex.ixrovik.elder.ui.settings.ProfileSettingActivity
import dalsanex.ixrovik.elder.ui.settings.SettingActivity
import dalsanex.ixrovik.elder.ui.user.vip.VipActivity
import dalsanex.ixrovik.elder.utils.NetworkUtils
import dalsanex.ixrovik.elder.utils.RecentListenSync
import dalsanex.ixrovik.elder.utils.Refreshable
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.utils.WebViewLauncher
import dalsanex.ixrovik.elder.view.listener.AppBarStateChangeListener
import dalsanex.ixrovik.elder.view.nav.NavTabType

import chapter.ChapterIndex
import chapter.UserInfoChangeEvent

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

import org.greenrobot.eventbus.Subscribe

import io.reactivex.disposables.CompositeDisposable

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import org.greenrobot.eventbus.ThreadMode

import java.util.HashMap

import unnamed.getUserInfo

class UserHomeFragment : TrackedFragment(),View.OnClickListener {

    /**
     * Holds the RemoteApi subscriptions from loadUserInfo; onDestroyView disposes them only when
     * viewHelper.hasView() returns false.
     */
    private val disposables = CompositeDisposable()

    /**
     * Activity-scoped, so another screen can post a tab request (ptType) that observeTabSwitch
     * turns into a pager page.
     */
    private val tabViewModel: HomeIntentViewModel by activityViewModels()

    private lateinit var smartRefreshLayout: SmartRefreshLayout

    /**
     * onCreateView goes through viewHelper.getOrCreateView, so initView runs only when that call
     * invokes its lambda.
     */
    private val viewHelper = ViewCache()

    private lateinit var viewPager: ViewPager

    private lateinit var indicator: MagicIndicator

    /**
     * Keyed by pager position (0 to 2). getItem overwrites an entry when it builds a new page for
     * that position, and refreshFragments walks the values.
     */
    private val fragmentMap = HashMap<Int,Refreshable>()

    private lateinit var listContentView: View



    private lateinit var vipCardView: View

    private lateinit var userIcon: ImageView

    private lateinit var vipLabelIcon: ImageView

    private lateinit var userNameText: TextView

    private lateinit var vipStateText: TextView

    private lateinit var vipBuyText: TextView

    private lateinit var loginLayout: View

    private lateinit var unLoginDescText: TextView

    private lateinit var userIdText: TextView

    private lateinit var newMessageText: TextView

    private lateinit var userInfoLayout: View

    /**
     * Written once in initView from online config and read on every app bar offset change to
     * choose margins or padding for the indicator.
     */
    private var vipCardShown = false

    private lateinit var vipDescText: TextView

    /**
     * Used only by selectMineTab to clear the dot on the MY navigation tab.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()


    /**
     * Builds the placeholder from the bitmap already shown, so the old avatar stays visible while
     * Glide loads the new one. A non-bitmap, missing or recycled drawable falls back to the
     * default head image, which is also the error image.
     */
    private fun getUserIconOptions(): RequestOptions {
        val options = RequestOptions()
        // 优先复用当前显示的头像图片
        val drawable = userIcon.drawable
        if (drawable is BitmapDrawable && drawable.bitmap != null && !drawable.bitmap.isRecycled) {
            options.placeholder(
                BitmapDrawable(
                    userIcon.context?.resources,
                    Bitmap.createBitmap(drawable.bitmap)
                )
            )
        }else{
            options.placeholder(dalsanex.ixrovik.elder.R.drawable.icon_default_head)
        }
        options.error(dalsanex.ixrovik.elder.R.drawable.icon_default_head)
        return options
    }



    override fun getTrackId(): String? { return null }

    /**
     * Needs vipCardView assigned first: initView sets it before calling this method, so the
     * setOnClickListener below does not throw on an uninitialized lateinit.
     */
    private fun bindViews(view: View){

        userIcon = view.findViewById(dalsanex.ixrovik.elder.R.id.userIconIV)

        userNameText = view.findViewById(dalsanex.ixrovik.elder.R.id.userNameTV)

        vipLabelIcon = view.findViewById(dalsanex.ixrovik.elder.R.id.vipLabelIV)

        vipStateText = view.findViewById(dalsanex.ixrovik.elder.R.id.vipStateTV)

        vipBuyText = view.findViewById(dalsanex.ixrovik.elder.R.id.vipBuyTV)

        userIdText = view.findViewById(dalsanex.ixrovik.elder.R.id.userIdTV)

        loginLayout = view.findViewById(dalsanex.ixrovik.elder.R.id.loginLayout)

        unLoginDescText = view.findViewById(dalsanex.ixrovik.elder.R.id.unLoginDescTV)

        vipDescText = view.findViewById(dalsanex.ixrovik.elder.R.id.vipDescTv)


        vipCardView.setOnClickListener(this)

        // Its click listener is attached only in showLoggedInState. The logged-out state passes
        // this view to OneKeyLoginHelper instead.
        userInfoLayout = view.findViewById(dalsanex.ixrovik.elder.R.id.ll_user_info)
    }


    /**
     * Order matters here. initViewPager must assign indicator before the config block changes its
     * margins, and vipCardView must be found before bindViews runs.
     */
    private fun initView(view: View) {

        newMessageText = view.findViewById(dalsanex.ixrovik.elder.R.id.new_message)
        val feedbackLayout: View = view.findViewById(dalsanex.ixrovik.elder.R.id.feedbackLayout)
        val settingLayout: View = view.findViewById(dalsanex.ixrovik.elder.R.id.settingLayout)
        val bgView: View = view.findViewById(dalsanex.ixrovik.elder.R.id.bgView)
        val appBarLayout: AppBarLayout = view.findViewById(dalsanex.ixrovik.elder.R.id.appBarLayout)
        val menuLayout: View = view.findViewById(dalsanex.ixrovik.elder.R.id.menuLayout)
        val topLayout = view.findViewById<View>(dalsanex.ixrovik.elder.R.id.titleBar)
        val topLayoutParam = topLayout.layoutParams
        // Gives the title bar exactly the status bar height, so it acts as a spacer under the
        // system bar.
        topLayoutParam.height = StatusBarUtils.getStatusBarHeight(context)
        topLayout.layoutParams = topLayoutParam
        feedbackLayout.setOnClickListener(this)
        settingLayout.setOnClickListener(this)
        vipCardView = view.findViewById(dalsanex.ixrovik.elder.R.id.vipCardView)
        listContentView = view.findViewById(dalsanex.ixrovik.elder.R.id.listContentView)
        smartRefreshLayout =
            view.findViewById(dalsanex.ixrovik.elder.R.id.smartRefreshLayout)
        // Pull-to-refresh is on and load-more is off, so onLoadMore is never expected to do work.
        smartRefreshLayout?.setupSmartRefresh(
            onRefresh = this::onRefresh,
            onLoadMore = this::onLoadMore,
            enableRefresh = isRefreshEnabled(),
            enableLoadMore = isLoadMoreEnabled()
        )
        initViewPager(view)
        bindViews(view)
        // 初始化 vip 信息卡片显示控制
        context?.let { ctx ->
            val switchV = OnlineConfigStore.getConfigValue(ctx, "elder_show_user_card_view_4")
            // Any value that parses to non-zero shows the card. For example, "1" shows it, and a
            // value that parses to 0 hides it.
            vipCardShown = IntParser.parseInt(switchV, 0) != 0
            vipCardView.visibility = if (vipCardShown) View.VISIBLE else View.GONE

            // 调整列表与 tabbar 间距
            val contentLp = listContentView.layoutParams as ViewGroup.MarginLayoutParams
            val margin10 = resources.getDimensionPixelSize(dalsanex.ixrovik.elder.R.dimen.dimen_10)
            // With the card shown, the list and the tab strip get dimen_10 side margins to line up
            // with the card. Otherwise they span the full width.
            contentLp.leftMargin = if (vipCardShown) margin10 else 0
            contentLp.rightMargin = if (vipCardShown) margin10 else 0
            listContentView.layoutParams = contentLp

            val tabLp = indicator.layoutParams as ViewGroup.MarginLayoutParams
            tabLp.leftMargin = if (vipCardShown) margin10 else 0
            tabLp.rightMargin = if (vipCardShown) margin10 else 0
            indicator.layoutParams = tabLp
        }

        // Captured once and changed in place on each callback, then reassigned so the layout picks
        // up the new margin.
        val bgLp = bgView.layoutParams as ViewGroup.MarginLayoutParams
        appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(
                appBarLayout: AppBarLayout?,
                state: AppBarStateChangeListener.State?,
                verticalOffset: Int
            ) {
                // AppBarLayout offsets run from 0 (expanded) down to -totalScrollRange. Using the
                // offset as topMargin moves the background up in step with the scroll.
                bgLp.topMargin = verticalOffset
                bgView.layoutParams = bgLp
                // Once the bar has moved at all, the menu buttons switch to their selected look
                // and the menu row turns white.
                feedbackLayout.isSelected = verticalOffset < 0
                settingLayout.isSelected = verticalOffset < 0
                if (verticalOffset < 0) {
                    menuLayout.setBackgroundColor(resources.getColor(dalsanex.ixrovik.elder.R.color.white))
                } else {
                    menuLayout.setBackgroundColor(Color.TRANSPARENT)
                }
                val l = indicator.layoutParams as ViewGroup.MarginLayoutParams
                val paddingLeft10 = if (vipCardShown) {
                    resources.getDimensionPixelSize(dalsanex.ixrovik.elder.R.dimen.dimen_10)
                } else {
                    0
                }
                val abs = -verticalOffset
                // Fully collapsed when the distance scrolled reaches the range. For example, with
                // totalScrollRange 300 and offset -300, abs is 300 and the collapsed branch runs.
                if (abs >= appBarLayout!!.totalScrollRange) {
                    indicator.background = ResourcesCompat.getDrawable(
                        resources,
                        dalsanex.ixrovik.elder.R.drawable.user_indicator_bg_1, null
                    )
                    // When collapsed, the inset moves from margins into padding. The indicator
                    // background then reaches both edges while the tabs keep their horizontal
                    // spacing, and elevation 4 adds a shadow.
                    l.leftMargin = 0
                    l.rightMargin = 0
                    indicator.setPadding(paddingLeft10, 0, paddingLeft10, 0)

                    appBarLayout.elevation = (4.0f)
                } else {
                    indicator.background = ResourcesCompat.getDrawable(
                        resources,
                        dalsanex.ixrovik.elder.R.drawable.user_indicator_bg, null
                    )
                    // When not fully collapsed, the margins and background from the expanded look
                    // are restored, and padding and elevation drop to zero.
                    l.leftMargin = paddingLeft10
                    l.rightMargin = paddingLeft10
                    indicator.setPadding(0, 0, 0, 0)
                    appBarLayout.elevation = (0.0f)
                }
                indicator.layoutParams = l
            }
        })
    }

    private fun observeTabSwitch() {
        // Bound to viewLifecycleOwner, so the observer ends with this view and a new view
        // registers again.
        tabViewModel.ptTypeLiveData.observe(viewLifecycleOwner) { ptType ->
            var handled = ptType != null
            ptType?.let {
                // Maps request types to pages: 65 goes to page 0, 1001 to page 1 and 1002 to page
                // 2.
                when (it.type) {
                    65 -> {
                        viewPager?.setCurrentItem(0)
                    }
                    1001 -> {
                        viewPager?.setCurrentItem(1)
                    }
                    1002 -> {
                        viewPager?.setCurrentItem(2)
                    }
                    else -> handled = false
                }
            }
            // Only a request that selected a page is cleared. A null or unmatched type is left in
            // the view model.
            if (handled) {
                tabViewModel.clearPtType()
            }
        }
    }

    /**
     * The refresh spinner is stopped in onUserInfoLoaded or onUserInfoError, not here. Pages are
     * refreshed without waiting for the user info call.
     */
    private fun onRefresh(refreshLayout: RefreshLayout) {
        loadUserInfo()
        refreshFragments()
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
    }


    /**
     * Adds each call's Disposable to disposables. Success and failure both go to handlers that
     * finish the refresh.
     */
    private fun loadUserInfo(){
        disposables.add(
            RemoteApi
                .getUserInfo()
                .subscribe({
                    userInfo -> this.onUserInfoLoaded(userInfo)
                },{
                    error ->  this.onUserInfoError(error)
                })
        )
    }

    private fun onUserInfoLoaded(userInfo: UserInfo) {
        smartRefreshLayout?.finishRefresh()
        // refreshLoginState redraws from UserPrefs, not from the userInfo argument.
        refreshLoginState()
    }

    private fun setVipBuyText(isVip: Boolean) {
        // A VIP user sees the renew label. Everyone else sees the label for opening a membership.
        vipBuyText.text = if (isVip) "续费" else "开通会员"
    }

    private fun setVipDescText() {
        context?.let { ctx ->
            // 根据配置动态设置文案
            val configText =
                OnlineConfigStore.getConfigValue(ctx, "elder_buy_vip_text")
            // TextUtils.isEmpty treats null and "" alike, so either falls back to the bundled
            // string.
            vipDescText.text = if (TextUtils.isEmpty(configText)) {
                ctx.getString(dalsanex.ixrovik.elder.R.string.user_vip_buy_text)
            } else {
                configText
            }
        }
    }

    private fun onUserInfoError(throwable: Throwable) {
        smartRefreshLayout?.finishRefresh()
        context?.let {
            // Picks the network-error message when there is no connection and the system-error
            // message otherwise.
            ToastUtils.showText(getString(if (!NetworkUtils.isNetworkConnected(it)) dalsanex.ixrovik.elder.R.string.tips_net_error else dalsanex.ixrovik.elder.R.string.tips_system_error))
        }
    }


    private fun isLoadMoreEnabled(): Boolean {
        return false
    }

    private fun isRefreshEnabled(): Boolean {
        return true
    }


    protected override fun isEventBusEnabled(): kotlin.Boolean {
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            dalsanex.ixrovik.elder.R.id.feedbackLayout -> {
                // 帮助与反馈
                if (newMessageText.visibility == View.VISIBLE) {
                    newMessageText.visibility=View.GONE
                }
                WebViewLauncher.openWebPage(WebUrls.helpIndexUrl, "帮助与反馈")
                // The MY navigation dot is cleared only if no recent-listen updates are pending.
                selectMineTab()
            }
            dalsanex.ixrovik.elder.R.id.settingLayout -> {
                // 设置
                context?.let { ctx ->
                    val intent = Intent(ctx, SettingActivity::class.java)
                    // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context
                    // that is not an Activity. The same check is repeated for each destination
                    // below.
                    if (ctx !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    ctx.startActivity(intent)
                }
            }
            dalsanex.ixrovik.elder.R.id.ll_user_info -> {
                // 用户信息
                context?.let { ctx ->
                    val intent = Intent(ctx, ProfileSettingActivity::class.java)
                    if (ctx !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    ctx.startActivity(intent)
                }
            }
            dalsanex.ixrovik.elder.R.id.vipCardView -> {
                //会员
                context?.let { ctx ->
                    val intent = Intent(ctx, VipActivity::class.java)
                    if (ctx !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    ctx.startActivity(intent)
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initView runs inside the factory lambda, so views are wired only when a new view is
        // inflated.
        return viewHelper.getOrCreateView {
            val view = inflater.inflate(
                dalsanex.ixrovik.elder.R.layout.fragment_user_home,
                container, false
            )

            initView(view)

            view
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!viewHelper.hasView()) {
            // Subscriptions are kept while viewHelper still reports a view and are disposed only
            // when it reports none.
            disposables.dispose()
        }
    }

    private fun refreshLoginState() {
        // Called from onViewCreated and after each user info fetch, so the header follows
        // UserPrefs.
        if (UserPrefs.isLoggedIn()) {
            showLoggedInState()
        } else {
            showLoggedOutState()
        }
    }

    private fun showLoggedInState() {
        // Every field shown comes from UserPrefs, not from the network response.
        val wrapper = UserPrefs.getUserInfo()
        loginLayout.visibility = View.VISIBLE
        unLoginDescText.visibility = View.GONE
        userNameText.text = wrapper.nickname
        userIdText.text = wrapper.userId.toString()
        Glide.with(this)
            .load(wrapper.cover)
            .apply(getUserIconOptions())
            .apply(RequestOptions.circleCropTransform())
            .into(userIcon)
        setVipDescText()

        // An expired VIP (isVip true, vipDay 0 or below) still sees the renew label, but the state
        // text reads as expired.
        setVipBuyText(UserPrefs.isVip())
        if (UserPrefs.isVip()) {
            val expireDay = wrapper.vipDay
            // A positive day count fills the expiry string resource. For example, vipDay 15 is
            // formatted into user_vip_expire_day, and the VIP badge is shown.
            if (expireDay > 0) {
                vipLabelIcon.visibility = View.VISIBLE
                vipStateText.text = getString(dalsanex.ixrovik.elder.R.string.user_vip_expire_day,expireDay)
            }else{
                vipStateText.text = "您的会员已过期"
                vipLabelIcon.visibility = View.GONE
            }
        } else {
            vipStateText.text = "您尚未开通"
            vipLabelIcon.visibility = View.GONE
        }
        // Set on each logged-in redraw, so tapping the user info area opens profile settings.
        userInfoLayout.setOnClickListener(this)
    }

    private fun initViewPager(view: View){
        viewPager = view.findViewById(dalsanex.ixrovik.elder.R.id.viewPager)
        indicator = view.findViewById(dalsanex.ixrovik.elder.R.id.indicator)
        // Adjust mode spreads the three titles evenly across the indicator width.
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.setAdapter(UserTabAdapter(viewPager))
        commonNavigator.setAdjustMode(true)
        indicator.setNavigator(commonNavigator)
        // With three pages, a limit of 3 keeps every created page attached while switching tabs.
        viewPager.offscreenPageLimit = 3
        // Pages go into this fragment's child fragment manager.
        viewPager.adapter = UserPagerAdapter(childFragmentManager)
        // Keeps the indicator in step with the pager's page changes and scrolling.
        ViewPagerHelper.bind(indicator, viewPager)
    }

    private fun showLoggedOutState() {
        // Hides the name, id and avatar area and shows the logged-out text in its place.
        loginLayout.visibility = View.GONE
        unLoginDescText.visibility = View.VISIBLE
        context?.let { ctx ->
            // 根据配置动态设置文案
            val configText = OnlineConfigStore.getConfigValue(ctx, "elder_user_unlogin_text_new")
            unLoginDescText.text = if (TextUtils.isEmpty(configText)) {
                getString(dalsanex.ixrovik.elder.R.string.user_unlogin_text)
            } else {
                configText
            }
        }
        // Resets the avatar so a previous user's image does not remain.
        userIcon.setImageResource(dalsanex.ixrovik.elder.R.drawable.icon_default_head)
        // 未登录状态还原会员描述
        vipStateText.text = "您尚未开通"
        setVipBuyText(false)
        // 刷新描述文案
        setVipDescText()
        activity?.let {
            // Runs only while attached to an activity, and passes the user info area to the login
            // helper.
            OneKeyLoginHelper.start(
                it,
                userInfoLayout
            )
        }
    }

    /**
     * An inner class, so it can write into the enclosing fragment's fragmentMap.
     */
    inner class UserPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(
        fm
    ) {
        override fun getItem(position: Int): Fragment {

            // Each page type is both a Fragment and a Refreshable, because it is returned here and
            // also stored in fragmentMap.
            val fragment = when (position) {
                0 -> {
                    UserListenRecentFragment()
                }

                1 -> {
                    UserDownloadFragment()
                }

                2 -> {
                    UserCollectFragment()
                }

                else -> {
                    // Any other position falls back to a recent-listen page, stored under key 0.
                    val recentFragment = UserListenRecentFragment()
                    fragmentMap[0] = recentFragment
                    return recentFragment
                }
            }

            // FragmentStatePagerAdapter may call getItem again for a position whose fragment was
            // destroyed, and the map entry is then replaced with the new instance.
            fragmentMap[position] = fragment
            return fragment
        }

        override fun getCount(): Int {
            // Must match mTitles.size in UserTabAdapter so that tabs and pages line up.
            return 3
        }
    }

    /**
     * 用户页面-导航
     */
    class UserTabAdapter(private val mViewPager: ViewPager) : CommonNavigatorAdapter() {
        /**
         * The order must match the pages in UserPagerAdapter: recent listening, downloads,
         * favorites.
         */
        private val mTitles = arrayOf("收听记录", "我的下载", "我的收藏")
        override fun getCount(): Int {
            return mTitles.size
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            // A line indicator with library defaults marks the selected tab.
            return LinePagerIndicator(context)
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val title = UserPagerTitle(context)
            // Both states use size 18, so the selected tab stands out by color only: dark grey
            // normally and white when selected.
            title.normalColor = Color.parseColor("#333332")
            title.selectedColor = Color.parseColor("#ffffff")
            title.normalSize = 18f
            title.selectedSize = 18f
            title.setTitle(mTitles.get(index))
            title.setOnClickListener({ v -> selectTab(index, v) })
            return title
        }

        private fun selectTab(i: Int, v: View) {
            // Passing false jumps straight to the page without the smooth scroll animation.
            mViewPager.setCurrentItem(i, false)
        }
    }

    /**
     * Reaches only pages the adapter has already created. An empty map makes this do nothing.
     */
    private fun refreshFragments(){
        fragmentMap.values.forEach {
            it.refresh()
        }

    }


    override fun onResume() {
        super.onResume()
        // Refetches user info on every resume, so changes made in settings or on the VIP screen
        // show up on return.
        loadUserInfo()
        updateNewMessageBadge()
    }

    private fun updateNewMessageBadge() {
        // The badge stays visible while RecentListenSync reports pending updates.
        newMessageText.visibility = if (RecentListenSync.hasPendingUpdates()) View.VISIBLE else View.GONE
    }

    private fun selectMineTab() {
        if (!RecentListenSync.hasPendingUpdates()) {
            homeViewModel.setNavDot(NavTabType.MY, false)
        }
    }

    /**
     * Delivered on the main thread because the handlers change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(index: ChapterIndex) {
        // Value 0 draws the logged-in header, 1 the logged-out header and 2 refetches user info.
        // Any other value is ignored.
        when (index.value) {
            0 -> showLoggedInState()
            1 -> showLoggedOutState()
            2 -> loadUserInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoChangeEvent(event: UserInfoChangeEvent) {
        // Any user info change triggers a fresh fetch, followed by a redraw from UserPrefs.
        loadUserInfo()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draws from UserPrefs at once, before any network result arrives, and then starts
        // observing tab requests.
        refreshLoginState()
        observeTabSwitch()
    }

}
