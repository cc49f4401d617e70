/*
 * Shows the account security screen, which has a phone row and an account cancellation row. When
 * logged in, the phone row shows the phone number from UserPrefs followed by a colored change
 * label; otherwise it shows a not-bound label. Tapping the phone row opens BindPhoneNumberActivity
 * with request code 100. When that screen returns RESULT_OK, onActivityResult fetches user info
 * through RemoteApi and rebuilds the phone text. The cancellation row opens WebViewActivity on
 * WebUrls.cancellationUrl. The fetch subscription is held in disposables and cancelled in
 * onDestroy.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.UserInfo
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.ui.web.WebViewActivity
import dalsanex.ixrovik.elder.view.SettingItemView
import io.reactivex.disposables.CompositeDisposable
import app.elder.account2.RemoteApi
import unnamed.getUserInfo
import app.elder.user.UserPrefs
import app.elder.user.WebUrls

class SecuritySettingActivity : BaseActivity(), View.OnClickListener {

    private val disposables = CompositeDisposable()
    private lateinit var changePhoneView: SettingItemView

    override fun getTrackId(): String {
        return "DN4"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_security)

        changePhoneView = findViewById(R.id.setting_security_phone)
        if (UserPrefs.isLoggedIn()) {
            // Html.fromHtml turns the font tag into a colored span, so only the trailing label is
            // tinted and the number stays plain.
            changePhoneView.setDescText(
                Html.fromHtml(
                    UserPrefs.getPhone() + " <font color='#f39c11'>更换</font>"
                )
            )
        } else {
            changePhoneView.setDescText("未绑定")
        }
        changePhoneView.setOnClickListener(this)
        findViewById<SettingItemView>(R.id.setting_security_logoff).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a getUserInfo subscription that is still pending, so refreshPhoneDesc
        // is not reached after the activity is destroyed.
        disposables.dispose()
    }

    /**
     * Reads the phone from UserPrefs and applies the same logged-in rule as onCreate, so the row
     * reflects whatever UserPrefs holds when the fetch completes.
     */
    private fun refreshPhoneDesc(userInfo: UserInfo) {
        changePhoneView.setDescText(
            if (UserPrefs.isLoggedIn()) {
                Html.fromHtml(
                    UserPrefs.getPhone() + " <font color='#f39c11'>更换</font>"
                )
            } else {
                "未绑定"
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is the request code used when opening the bind-phone screen
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            disposables.add(RemoteApi.getUserInfo().subscribe { userInfo ->
                refreshPhoneDesc(userInfo)
            })
        }
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches neither branch, so nothing happens.
        when (view?.id) {
            R.id.setting_security_phone -> startActivityForResult(
                Intent(this, BindPhoneNumberActivity::class.java), 100
            )

            R.id.setting_security_logoff -> {
                openWebPage(WebUrls.cancellationUrl, getString(R.string.setting_security_logoff))
            }
        }
    }

    /**
     * WebViewActivity gets the page as the intent's data URI and the screen title as the "title"
     * extra.
     */
    private fun openWebPage(url: String, title: String) {
        val intent = Intent(this, WebViewActivity::class.java).apply {
            data = Uri.parse(url)
            putExtra("title", title)
        }
        startActivity(intent)
    }
}
