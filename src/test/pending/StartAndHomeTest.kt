package dalsanex.ixrovik.elder.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.router.exception.ActivityException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The start as Android runs it: the screens are reached by the names the manifest and the
 * intents give, so this compiles while the home screen's own parts (player, login, pay) are
 * still out of the build; until the start screens are in the build it is skipped.
 */
@RunWith(RobolectricTestRunner::class)
class StartAndHomeTest {
    private val pkg = "dalsanex.ixrovik.elder.ui."

    private fun screen(name: String): Class<out Activity>? = try {
        Class.forName(pkg + name).asSubclass(Activity::class.java)
    } catch (e: ClassNotFoundException) {
        null
    }

    @Before
    fun startScreensInBuild() {
        assumeTrue("LogoActivity, GuideActivity and HomeActivity are not in the build yet",
            listOf("LogoActivity", "gudie.GuideActivity", "home.HomeActivity").all { screen(it) != null })
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun launch(name: String, intent: Intent = Intent()): Activity =
        Robolectric.buildActivity(screen(name)!!, intent.setClassName(RuntimeEnvironment.getApplication(), pkg + name))
            .setup().get()

    /** Runs the splash's clock past its 1 s wait and gives the screen it opened. */
    private fun nextScreen(from: Activity): Intent {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun firstStartShowsTheGuideWhoseLastButtonOpensHome_secondStartGoesHome() {
        SharedPrefs.putInt("app_elder_preferences", "gudie_show_version", 0)
        val logo = launch("LogoActivity")
        val toGuide = nextScreen(logo)
        assertEquals(pkg + "gudie.GuideActivity", toGuide.component!!.className)
        assertTrue(logo.isFinishing)

        val guide = launch("gudie.GuideActivity", toGuide)
        val pager = guide.findViewById<ViewPager>(R.id.viewPager)
        val button = guide.findViewById<View>(R.id.btnIV)
        button.performClick()
        button.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(null, shadowOf(guide).nextStartedActivity)
        button.performClick()
        assertEquals(pkg + "home.HomeActivity", shadowOf(guide).nextStartedActivity.component!!.className)

        val again = launch("LogoActivity")
        assertEquals(pkg + "home.HomeActivity", nextScreen(again).component!!.className)
    }

    @Test
    fun deepLinkWithARegisteredTypeOpensItsScreen() {
        val logo = launch("LogoActivity",
            Intent(Intent.ACTION_VIEW, Uri.parse("lazyelder://open?publishType=1009&publishValue=12")))
        val toHome = nextScreen(logo)
        assertEquals(pkg + "home.HomeActivity", toHome.component!!.className)

        val home = launch("home.HomeActivity", toHome)
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(pkg + "settings.SettingActivity", opened.component!!.className)
        assertEquals(1009, opened.getIntExtra("PT_PUBLISH_TYPE", -1))
        assertEquals(12L, opened.getLongExtra("PT_ID", -1))
    }

    @Test
    fun deepLinkWithAnUnregisteredTypeThrowsAsTheCodeDoes() {
        val link = Intent().putExtra("uri", "lazyelder://open?publishType=9999&publishValue=1")
        try {
            launch("home.HomeActivity", link)
            throw AssertionError("jumpToUri does not check canOpen, so an unknown type throws")
        } catch (e: ActivityException) {
            assertEquals("activity://9999", e.message)
        }
    }

    @Test
    fun tabsSwitchAndBackWalksTheTabHistory() {
        val home = launch("home.HomeActivity") as FragmentActivity
        val fm = home.supportFragmentManager
        fun shown() = (0..3).single { fm.findFragmentByTag("bottomNavigation#$it")?.isDetached == false }
        fun tab(id: Int) = home.findViewById<View>(id)
        assertEquals(0, shown())
        assertTrue(tab(R.id.nav_stack_room).isSelected)

        tab(R.id.nav_featured).performClick()
        tab(R.id.nav_my).performClick()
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
