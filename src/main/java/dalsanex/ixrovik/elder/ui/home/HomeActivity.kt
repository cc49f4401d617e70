/*
 * Hosts the main screen: four bottom-bar tabs, each backed by its own navigation graph, plus a
 * play button that shows the state of the current player. onCreate must run setupNavigation
 * (through initView) before anything touches bottomNavigationView, then registers player
 * callbacks, subscribes to HomeViewModel LiveData, refreshes the "My" tab dot, and passes the
 * launch intent to HomeIntentViewModel. Deep links reach the UI through that ViewModel's
 * deepLinkData, which selects a tab and can navigate inside it. EventBus registration in onCreate
 * is paired with unregistration in onDestroy, where the player callback and the one-key login
 * helper are also released.
 */
package dalsanex.ixrovik.elder.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.ui.common.ex.restoreLastSelectedTab
import dalsanex.ixrovik.elder.ui.common.ex.setupWithNavController
import dalsanex.ixrovik.elder.ui.login.OneKeyLoginHelper
import dalsanex.ixrovik.elder.ui.play.MediaPlayerActivity
import dalsanex.ixrovik.elder.utils.RecentListenSync
import dalsanex.ixrovik.elder.view.nav.BottomPlayNavView
import dalsanex.ixrovik.elder.view.nav.NavTabType
import chapter.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.upgrade.AppUpgrade

/**
 * 首页（含底部导航）
 */
class HomeActivity : BaseActivity() {
    private lateinit var bottomNavigationView: BottomPlayNavView
    /**
     * Built with NewInstanceFactory in onCreate, separately from the viewModels() delegate used
     * for HomeIntentViewModel.
     */
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var navPlayTip: TextView
    /**
     * Stays null until setupNavigation runs; every reader goes through ?.value, so calls before
     * that do nothing.
     */
    private var navControllerLiveData: LiveData<NavController>? = null
    private val viewModel: HomeIntentViewModel by viewModels()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Posted with an 8-second delay whenever a queue title is shown; the title observer cancels
     * any pending copy first, so a new title restarts the timer.
     */
    private val hideNavPlayTipRunnable = Runnable {
        navPlayTip.visibility = View.GONE
    }

    override fun getTrackId(): String? {
        return ""
    }

    override fun onBackPressed() {
        // Tab restoring is tried only when no other back callback is enabled, so fragments with
        // their own back handling keep priority; if a tab is restored, the press is consumed.
        if (!onBackPressedDispatcher.hasEnabledCallbacks()) {
            if (bottomNavigationView.restoreLastSelectedTab(supportFragmentManager))
                return
        }

        try {
            // Exceptions from the default back handling are swallowed, so a failed pop leaves the
            // screen open.
            super.onBackPressed()
        } catch (_: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Paired with the unregister call in onDestroy; onNewMsgEvent only receives events between
        // the two.
        EventBus.getDefault().register(this)
        homeViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[HomeViewModel::class.java]
        initView()
        homeViewModel.registerPlayerCallback(this)
        observeViewModel()
        refreshMyTab()
        handleIntent(intent)
        // Runs the update check with false as its second argument after the UI and intent handling
        // are set up.
        AppUpgrade.checkUpdate(this, false)

        RecentListenSync.syncRecent()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        homeViewModel.detachActivity(this)
        OneKeyLoginHelper.dispose()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun initView() {
        setupNavigation()

        // A tap opens the player with a shared-element transition, but only when checkCanPlay
        // allows it for the tapped view.
        bottomNavigationView.setPlayButtonActionCallback { v ->
            if (homeViewModel.checkCanPlay(v)) {
                val activity: Activity = this@HomeActivity
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity)
                val intent = Intent(this@HomeActivity, MediaPlayerActivity::class.java)
                intent.putExtra("isRunTransition", true)

                ContextCompat.startActivity(activity, intent, options.toBundle())
            }
        }
        // A long press toggles playback in place and returns true, so the press is consumed.
        bottomNavigationView.setPlayButtonLongClickListener { v ->
            homeViewModel.togglePlay(v)
            true
        }
        navPlayTip = findViewById(R.id.nav_play_tip)
        navPlayTip.visibility = View.GONE
    }

    private fun observeViewModel() {
        homeViewModel.navPlayLiveDataView.observe(this) { playData ->
            if (playData != null) {
                bottomNavigationView.setPlayCover(playData.playCover)
                bottomNavigationView.setPlayStatus(playData.playStatus)

                // A negative progress means no progress value, so the bar keeps its previous
                // progress instead of being reset.
                if (playData.playProgress >= 0) {
                    bottomNavigationView.setPlayProgress(playData.playProgress)
                }
            } else {
                bottomNavigationView.resetPlayControl()
            }
        }

        homeViewModel.playProgressLiveData.observe(this) { playProgress ->
            bottomNavigationView.setPlayProgress(playProgress.progress)
        }

        homeViewModel.playQueueTitle.observe(this) { title ->
            mainHandler.removeCallbacks(hideNavPlayTipRunnable)
            // A non-empty title shows the tip for 8000 ms and sets the play button text to the tip
            // plus a long-press hint. A null or empty title hides the tip at once and sets the
            // default player hint.
            if (!title.isNullOrEmpty()) {
                navPlayTip.text = resources.getString(R.string.home_nav_play_tip, title)
                navPlayTip.visibility = View.VISIBLE
                bottomNavigationView.setPlayText(
                    resources.getString(R.string.home_nav_play_tip, title) + "，点击并按住可立即播放或暂停"
                )
                mainHandler.postDelayed(hideNavPlayTipRunnable, 8000L)
            } else {
                navPlayTip.visibility = View.GONE
                bottomNavigationView.setPlayText("点击进入播放器，点击并按住可暂停播放")
            }
        }

        homeViewModel.navDotLiveDataView.observe(this) { dotData ->
            if (dotData.isShow) {
                bottomNavigationView.showDot(dotData.type)
            } else {
                bottomNavigationView.hideDot(dotData.type)
            }
        }

        // LiveData hands its current value to a new observer, so it is cleared first to stop a
        // value left from an earlier activity instance from being replayed.
        viewModel.deepLinkData.value = null
        viewModel.deepLinkData.observe(this) { r ->
            if (r != null) {
                bottomNavigationView.setSelectedByNavType(r.tabType)
                val action = r.navDirectionsActionId
                if (action != null) {
                    // Navigation is tried only once the controller exists; an exception from
                    // navigate is swallowed, leaving just the tab selection applied.
                    try {
                        navControllerLiveData?.value?.navigate(action, r.arguments)
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    private fun setupNavigation() {
        bottomNavigationView = findViewById(R.id.bottom_nav)
        // The list order sets the tab order; the observer below maps the active graph's id back to
        // the matching bottom-bar item.
        val graphIds = listOf(
            R.xml.nav_stack_room,
            R.xml.nav_recommend,
            R.xml.nav_featured,
            R.xml.nav_my
        )
        val controller = bottomNavigationView.setupWithNavController(
            navGraphFileIds = graphIds,
            fragmentManager = supportFragmentManager,
            containerId = R.id.nav_host_container,
            intent = intent
        )

        // Keep the bottom bar selection in sync with the current graph.
        controller.observe(this) { navController ->
            bottomNavigationView.setSelectedByNavId(navController.graph.id)
        }
        navControllerLiveData = controller
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returns false when no controller has been published yet.
        return navControllerLiveData?.value?.navigateUp() ?: false
    }

    private fun getDeepLinkViewModel(): HomeIntentViewModel {
        return viewModel
    }

    fun handleIntent(intent: Intent?) {
        // Called from both onCreate and onNewIntent, so links arriving while the activity is
        // already running are handled too.
        if (intent == null) return
        getDeepLinkViewModel().handleIntent(this, intent)
    }

    private fun refreshMyTab() {
        // The "My" tab shows a dot while RecentListenSync reports pending updates; it is checked
        // again on every MessageEvent.
        val shouldShow = RecentListenSync.hasPendingUpdates()
        homeViewModel.setNavDot(NavTabType.MY, shouldShow)
    }

    /**
     * Delivered on the main thread because refreshMyTab updates the UI through the view model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMsgEvent(event: MessageEvent) {
        refreshMyTab()
    }
}
