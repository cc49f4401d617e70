package dalsanex.ixrovik.elder.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.playerconfig.PlayerHolder
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.ui.detail.BookChapterFragment
import dalsanex.ixrovik.elder.ui.detail.ResourceDetailsActivity
import dalsanex.ixrovik.elder.ui.download.setNetwork
import dalsanex.ixrovik.elder.ui.play.MediaPlayerActivity
import dalsanex.ixrovik.elder.ui.gudie.GuideActivity
import dalsanex.ixrovik.elder.ui.home.HomeActivity
import dalsanex.ixrovik.elder.ui.settings.SettingActivity
import dalsanex.ixrovik.mediaplayer.AudioGate
import dalsanex.ixrovik.mediaplayer.buildStartedPlayer
import dalsanex.ixrovik.mediaplayer.endEnterTransition
import dalsanex.ixrovik.mediaplayer.noQueueToRestore
import dalsanex.ixrovik.mediaplayer.runUntil
import dalsanex.ixrovik.router.exception.ActivityException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The start as Android runs it: the splash, the guide, Home and its tabs, deep links. */
@RunWith(RobolectricTestRunner::class)
class StartAndHomeTest {

    @Before
    fun permissionsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private val opened = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls))
            .also { opened.add(it) }.setup().get()

    /**
     * The screens opened here are closed again (Home's player binding and bus), and the settings the
     * start wrote are dropped: the app keeps its preference files in a static cache that outlives
     * Robolectric's reset between tests.
     */
    @After
    fun closeScreens() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        SharedPrefs.getPreferences("app_elder_settings").edit().clear().commit()
    }

    /** Runs the splash's clock past its 1 s wait and gives the screen it opened. */
    private fun nextScreen(from: Activity): Intent {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        return shadowOf(from).nextStartedActivity
    }

    /** J1, J2: the first start shows the guide, whose last button opens Home; the next start goes Home. */
    @Test
    fun firstStartShowsTheGuideWhoseLastButtonOpensHome_secondStartGoesHome() {
        SharedPrefs.putInt("app_elder_preferences", "gudie_show_version", 0)
        val logo = launch(LogoActivity::class.java)
        val toGuide = nextScreen(logo)
        assertEquals(GuideActivity::class.java.name, toGuide.component!!.className)
        assertTrue(logo.isFinishing)

        val guide = launch(GuideActivity::class.java, toGuide)
        val pager = guide.findViewById<ViewPager>(R.id.viewPager)
        val button = guide.findViewById<View>(R.id.btnIV)
        button.performClick()
        button.performClick()
        assertEquals(2, pager.currentItem)
        assertNull(shadowOf(guide).nextStartedActivity)
        button.performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)

        val again = launch(LogoActivity::class.java)
        assertEquals(HomeActivity::class.java.name, nextScreen(again).component!!.className)
    }

    /**
     * J4, J15, J5: from a first start through the guide, Home joins the player (the host
     * builds the service that Home started): a free chapter tapped in a book's detail plays and the
     * mini player shows it; a stack-room radio card plays its first book.
     */
    @Test
    fun fromTheFirstStartAChapterAndARadioPlay() {
        noQueueToRestore()
        PlayerHolder.getInstance().release(RuntimeEnvironment.getApplication(), null) // a binding left by another test
        setNetwork(connected = true, wifi = true)
        SharedPrefs.putInt("app_elder_preferences", "gudie_show_version", 0)
        val guide = launch(GuideActivity::class.java, nextScreen(launch(LogoActivity::class.java)))
        repeat(3) { guide.findViewById<View>(R.id.btnIV).performClick() }
        val home = launch(HomeActivity::class.java, shadowOf(guide).nextStartedActivity)
        val service = buildStartedPlayer()
        val controller = PlayerHolder.getInstance().controller!!
        fun playing() = (controller.currentItem?.data as? ResourceChapterItem)?.takeIf { controller.isPlaying }
        val gate = AudioGate()
        try {
            val detail = launch(ResourceDetailsActivity::class.java, ResourceDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), 103, null))
            val chapters = detail.supportFragmentManager.fragments[0].childFragmentManager.fragments
                .first { it is BookChapterFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            runUntil("chapters") { chapters.measure(0, 0); chapters.layout(0, 0, 1080, 1500); chapters.adapter?.itemCount == 2 }
            chapters.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            launch(MediaPlayerActivity::class.java, shadowOf(detail).nextStartedActivity).endEnterTransition()
            runUntil("chapter playing") { playing()?.chapterId == 1030001L }
            val miniPlayer = home.findViewById<ImageView>(R.id.nav_play_btn)
            runUntil("mini player playing") { shadowOf(miniPlayer.drawable).createdFromResId == R.drawable.icon_stop_tab }

            val stackRoom = home.supportFragmentManager.fragments.single { it.isVisible }.childFragmentManager.primaryNavigationFragment!!
            val radios = stackRoom.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            runUntil("radios") { radios.measure(0, 0); radios.layout(0, 0, 1080, 1500); (radios.adapter?.itemCount ?: 0) > 1 }
            radios.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            launch(MediaPlayerActivity::class.java, shadowOf(home).nextStartedActivity).endEnterTransition()
            runUntil("radio's first book playing") { playing()?.parentId == 101L }
        } finally {
            gate.open()
            service.onDestroy()
            PlayerHolder.getInstance().release(RuntimeEnvironment.getApplication(), null)
        }
    }

    /** J3: the link goes through Home to the screen registered for its type, with its value. */
    @Test
    fun deepLinkWithARegisteredTypeOpensItsScreen() {
        val logo = launch(LogoActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("lazyelder://open?publishType=1009&publishValue=12")))
        val toHome = nextScreen(logo)
        assertEquals(HomeActivity::class.java.name, toHome.component!!.className)

        val home = launch(HomeActivity::class.java, toHome)
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, opened.component!!.className)
        assertEquals(1009, opened.getIntExtra("PT_PUBLISH_TYPE", -1))
        assertEquals(12L, opened.getLongExtra("PT_ID", -1))
    }

    /** J3: jumpToUri does not ask canOpen as jump does, so the router throws for a type nobody registered. */
    @Test
    fun deepLinkWithAnUnregisteredTypeThrowsAsTheCodeDoes() {
        val link = Intent().putExtra("uri", "lazyelder://open?publishType=9999&publishValue=1")
        try {
            launch(HomeActivity::class.java, link)
            throw AssertionError("an unknown type should throw")
        } catch (e: ActivityException) {
            assertEquals("activity://9999", e.message)
        }
    }

    /** J4: each tab keeps its own host; Back walks the tabs back in the order they were chosen. */
    @Test
    fun tabsSwitchAndBackWalksTheTabHistory() {
        val home = launch(HomeActivity::class.java)
        val fm = home.supportFragmentManager
        fun shown() = (0..3).single { fm.findFragmentByTag("bottomNavigation#$it")?.isDetached == false }
        fun tab(id: Int) = home.findViewById<View>(id)
        assertEquals(0, shown())
        assertTrue(tab(R.id.nav_stack_room).isSelected)

        tab(R.id.nav_featured).performClick()
        tab(R.id.nav_my).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(3, shown())
        assertTrue(tab(R.id.nav_my).isSelected)

        home.onBackPressed()
        assertEquals(2, shown())
        assertTrue(tab(R.id.nav_featured).isSelected)
        assertFalse(tab(R.id.nav_my).isSelected)
        home.onBackPressed()
        assertEquals(0, shown())
        assertTrue(tab(R.id.nav_stack_room).isSelected)
    }
}
