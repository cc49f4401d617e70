/*
 * Drives the profile-editing screens for a user logged in with login(). Each test then checks the
 * UI and the form the app sent to updateProfile.action, read back with lastForm. Every test uses
 * its own phone number. logOut closes the open screens and clears the stored user, because the
 * preferences stay cached across tests in the same JVM.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import app.elder.user.UserPrefs
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.user.closeAll
import dalsanex.ixrovik.elder.ui.user.home.UserHomeFragment
import dalsanex.ixrovik.elder.ui.user.host
import dalsanex.ixrovik.elder.view.ClearEditText
import dalsanex.ixrovik.elder.view.SettingItemView
import http.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubControl
import util.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @After
    fun logOut() {
        closeAll()
        forgetUser()
    }

    private val profilePath = "/yyting/usercenter/updateProfile.action"

    private fun profile() = Robolectric.buildActivity(ProfileSettingActivity::class.java).setup().get()

    private fun desc(screen: Activity, id: Int) =
        screen.findViewById<SettingItemView>(id).findViewById<TextView>(R.id.tv_setting_item_desc).text.toString()

    /** J33: the nickname must be 4-20 GBK bytes of allowed characters; flag 256 blocks it; a good one is saved. */
    @Test
    fun nicknameRules() {
        login("13900000033")
        val screen = Robolectric.buildActivity(ModifyNickNameActivity::class.java).setup().get()
        val name = screen.findViewById<ClearEditText>(R.id.name_et)
        val commit = screen.findViewById<View>(R.id.commit_bt)
        val notMatching = screen.getString(R.string.tips_account_nickname_not_matcher)

        // Two ASCII letters are 2 GBK bytes, below the minimum of 4.
        name.setText("ab")
        commit.performClick()
        assertEquals(notMatching, toastText())
        // Punctuation is not an allowed character.
        name.setText("名字!?")
        commit.performClick()
        assertEquals(notMatching, toastText())

        // userStateV2 is written straight into the user preferences. With flag 256 set, the change
        // is refused with the anchor tip and the screen stays open.
        SharedPrefs.getPreferences("app_elder_user_info").edit().putLong("userStateV2", 256).commit()
        name.setText("新的昵称")
        commit.performClick()
        assertEquals(screen.getString(R.string.tips_profile_modify_nickname_is_anchor), toastText())
        assertFalse(screen.isFinishing)

        // Once the flag is cleared, the same name passes and is sent.
        SharedPrefs.getPreferences("app_elder_user_info").edit().putLong("userStateV2", 0).commit()
        commit.performClick()
        awaitMain { screen.isFinishing }
        assertEquals("新的昵称", lastForm(profilePath, "nickName"))
        assertEquals("新的昵称", UserPrefs.getNickName())
        // The new name is also returned to the caller in the result extra "result".
        assertEquals("新的昵称", shadowOf(screen).resultIntent.getStringExtra("result"))
    }

    /** J33: a picked and cropped picture goes up with the token; the profile then gets the stored key, which My shows. */
    @Test
    fun avatarUploadSavesTheNewKey() {
        login("13900000133")
        // Clears cached FileProvider paths so URIs for this test's files resolve correctly.
        forgetFileProviderRoots()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        val screen = profile()
        screen.findViewById<View>(R.id.setting_profile_head).performClick()
        // find walks the dialog's view tree to its first ListView. Clicking position 1 starts the
        // picture picker.
        find(latestDialog()!!.window!!.decorView, ListView::class.java)!!.performItemClick(null, 1, 1)

        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(201, pick.requestCode)
        // Answers the picker with a picture URI, which makes the screen start the crop.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///sdcard/DCIM/me.png")))
        val crop = shadowOf(screen).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)

        // No crop activity runs, so the test writes the crop output file itself: a 50x50 image at
        // the path the app reads.
        FileOutputStream(File(FileUtils.dirPath() + "tmp_avatar_crop.jpg")).use {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The crop result carries no data, so the app works from the file written above.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null)
        awaitMain { toastText() == screen.getString(R.string.setting_profile_upload_success) }
        // The upload key is the second word of the server's last "upload" log line.
        val key = StubControl.log().map { it.asString }.last { it.startsWith("upload ") }.split(' ')[1]
        assertEquals(key, lastForm(profilePath, "cover"))
        // My reloads the user and shows the cover from the stub's address of it
        host(UserHomeFragment())
        // The My page loads the user again and requests the cover at the key's path.
        awaitMain { StubControl.calls("/$key").size() > 0 }
    }

    /** J33: a stored birthday after today is not offered; submitting gives today. */
    @Test
    fun futureBirthdayIsRefused() {
        login("13900000233")
        // Stores a birthday that lies in the future.
        UserPrefs.putValue("birthday", "2099-05-01")
        val screen = profile()
        screen.findViewById<View>(R.id.setting_profile_birthday).performClick()
        // Submits the date picker unchanged, so the picker's offered date is what gets sent.
        latestDialog()!!.findViewById<Button>(R.id.btnSubmit).performClick()

        // Today's date is formatted the same way as the form value.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        awaitMain { lastForm(profilePath, "birthday") == today }
        assertEquals(today, desc(screen, R.id.setting_profile_birthday))
    }

    /** J33: a city picked from the province list is saved as the profile's area. */
    @Test
    fun addressFromTheCityList() {
        login("13900000333")
        val screen = profile()
        screen.findViewById<View>(R.id.setting_profile_address).performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        // Robolectric does not start the launched activity, so the test builds it from the intent
        // that was recorded.
        val address = Robolectric.buildActivity(AddressSettingActivity::class.java, started.intent).setup().get()
        val list = address.findViewById<ExpandableListView>(R.id.expandableListView)
        list.expandGroup(0)
        // Flat position 3 in the list: the item passed is the view that the adapter builds for
        // that position.
        list.performItemClick(list.adapter.getView(3, null, list), 3, 0)

        // Hands the address screen's result code and intent back to the profile screen.
        shadowOf(screen).receiveResult(started.intent, shadowOf(address).resultCode, shadowOf(address).resultIntent)
        // The area is sent as the province and city ids joined by a comma.
        awaitMain { lastForm(profilePath, "areaIds") == "11,1105" }
        assertEquals("北京 朝阳区", desc(screen, R.id.setting_profile_address))
    }
}
