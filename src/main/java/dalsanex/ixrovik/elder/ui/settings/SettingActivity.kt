/*
 * Builds the main settings menu. onCreate wires every menu row to one onClick handler and shows
 * the app version on the about row. onResume re-reads login state and the stored font scale each
 * time the screen becomes visible, so changes made on child screens show up on return. onClick
 * either starts a child activity or handles the row in place by showing a dialog, opening a web
 * page or logging out. Profile and security rows need a login; when logged out they show a dialog
 * that can start one-key login. Logging out clears the user from UserPrefs and finishes this
 * activity.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebStorage
import android.widget.TextView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.ui.login.OneKeyLoginHelper
import dalsanex.ixrovik.elder.ui.web.WebViewActivity
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.view.SettingItemView
import dialog.ElderDialog2
import app.elder.user.UserPrefs
import app.prefs.SharedPrefs
import config.AppInfo

class SettingActivity : BaseActivity(), View.OnClickListener {

    override fun getTrackId(): String {
        return "DN1"
    }

    private lateinit var fontSettingItemView: SettingItemView
    private lateinit var btnLogout: TextView
    private lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_setting)

        findViewById<SettingItemView>(R.id.setting_profile).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.setting_security).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.setting_privacy).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.setting_player).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.setting_download).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.setting_clear).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.setting_font).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.setting_about_us).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.setting_contact_us).setOnClickListener(this)

        fontSettingItemView = findViewById(R.id.setting_font)
        btnLogout = findViewById(R.id.btn_logout)

        findViewById<SettingItemView>(R.id.setting_about_us).setDescText(
            "当前版本：" + AppInfo.versionName()
        )
    }

    override fun onResume() {
        super.onResume()
        if (UserPrefs.isLoggedIn()) {
            // The logout listener is attached only here, on resume while logged in. When logged
            // out the button is hidden, and onClick still re-checks login before clearing
            // anything.
            btnLogout.setOnClickListener(this)
            btnLogout.visibility = View.VISIBLE
        } else {
            btnLogout.visibility = View.GONE
        }
        // Stored font scale: 1.12 extra large, 0.9 medium, otherwise large
        val fontSize = SharedPrefs.getFloat2("app_elder_settings", "font_size", 1f)
        // Values are compared by exact float equality, so only a stored 1.12f or 0.9f selects
        // those labels. The default 1f and any other value fall through to the large-font label.
        val text = if (fontSize == 1.12f) {
            "特大号字体"
        } else if (fontSize == 0.9f) {
            "中号字体"
        } else {
            "大号字体"
        }
        fontSettingItemView.setDescText(text)
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // Each navigating branch assigns intent, and branches that act in place return early, so
        // startActivity below runs only for plain navigation. For example, tapping the profile row
        // while logged out shows the login dialog and returns before reaching startActivity.
        val intent: Intent?
        when (v.id) {
            R.id.setting_profile -> intent = if (UserPrefs.isLoggedIn()) {
                Intent(this, ProfileSettingActivity::class.java)
            } else {
                showLoginRequiredDialog()
                return
            }

            R.id.setting_security -> intent = if (UserPrefs.isLoggedIn()) {
                Intent(this, SecuritySettingActivity::class.java)
            } else {
                showLoginRequiredDialog()
                return
            }

            R.id.setting_privacy -> intent = Intent(this, PrivacySettingActivity::class.java)
            R.id.setting_player -> intent = Intent(this, PlayerSettingActivity::class.java)
            R.id.setting_download -> intent = Intent(this, DownloadSettingActivity::class.java)
            R.id.setting_clear -> {
                // In this dialog the left button confirms and runs clearCache while the right
                // button cancels. The login dialog uses the opposite order.
                ElderDialog2.Builder(this)
                    .setTitleText("清除缓存")
                    .setMessage("此操作将会删除存储在本地缓存中的数据")
                    .setLeftButton("确定", object : ElderDialog2.ClickListener {
                        override fun onClick2(elderDialog: Dialog?) {
                            clearCache()
                            elderDialog?.dismiss()
                        }
                    })
                    .setRightButton("取消", object : ElderDialog2.ClickListener {
                        override fun onClick2(elderDialog: Dialog?) {
                            elderDialog?.dismiss()
                        }
                    })
                    .build()
                    .show()
                return
            }

            R.id.setting_font -> intent = Intent(this, FontSettingActivity::class.java)
            R.id.setting_about_us -> intent = Intent(this, AboutActivity::class.java)
            R.id.setting_contact_us -> {
                openWebPage(
                    "https://m.app.example/h5/help/business",
                    getString(R.string.setting_constant_us)
                )
                return
            }

            R.id.btn_logout -> {
                // The login check makes a second tap after logout a no-op. The activity finishes
                // only when a user was actually cleared.
                if (UserPrefs.isLoggedIn()) {
                    UserPrefs.clearUser()
                    ToastUtils.showText("退出登录成功")
                    finish()
                }
                return
            }

            else -> return
        }
        startActivity(intent)
    }

    /**
     * Used for rows that need a login. The login button dismisses the dialog before starting
     * OneKeyLoginHelper with this activity, so the dialog is not left attached while login runs.
     */
    private fun showLoginRequiredDialog() {
        ElderDialog2.Builder(this)
            .setTitleText("温馨提醒")
            .setMessage("您当前还未登录，需要登录才能进行设置。")
            .setRightButton("登录", object : ElderDialog2.ClickListener {
                override fun onClick2(elderDialog: Dialog?) {
                    elderDialog?.dismiss()
                    OneKeyLoginHelper.start(this@SettingActivity, null)
                }
            })
            .setLeftButton("取消", object : ElderDialog2.ClickListener {
                override fun onClick2(elderDialog: Dialog?) {
                    elderDialog?.dismiss()
                }
            })
            .build()
            .show()
    }

    /**
     * The only storage this clears is the WebView WebStorage data; the toast is shown before the
     * deletion call.
     */
    private fun clearCache() {
        ToastUtils.showText("已清除缓存")
        WebStorage.getInstance().deleteAllData()
    }

    /**
     * Passes the page as the intent's data URI and the title as the "title" extra, the same way as
     * SecuritySettingActivity.
     */
    private fun openWebPage(url: String, title: String) {
        val intent = Intent(this, WebViewActivity::class.java).apply {
            data = Uri.parse(url)
            putExtra("title", title)
        }
        startActivity(intent)
    }
}
