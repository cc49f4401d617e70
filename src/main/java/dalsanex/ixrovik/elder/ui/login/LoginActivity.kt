/*
 * Runs phone-number login in two steps: first it requests a verification code, then it submits the
 * phone and code to ElderAccountApi. When the online config switch read in initViews equals "0", a
 * captcha dialog runs first, and its successful result feeds requestVerifyCode with the ticket and
 * random string. Otherwise the code is requested with empty values. Both network calls show the
 * shared loading dialog, are added to one CompositeDisposable disposed in onDestroy, and report
 * outcomes through toasts. A successful login stores the user, posts an EventBus event, may open
 * GiftDialog, and closes the screen.
 */
package dalsanex.ixrovik.elder.ui.login

import android.animation.Animator
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.UserInfo
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.ui.web.WebViewActivity
import dalsanex.ixrovik.elder.utils.InputValidator
import dalsanex.ixrovik.elder.utils.NetworkUtils
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.utils.UserDataCleaner
import dalsanex.ixrovik.elder.utils.WebViewLauncher
import dalsanex.ixrovik.elder.view.ClearEditText
import dalsanex.ixrovik.elder.view.NoDefaultStyleCheckBox
import dalsanex.ixrovik.elder.view.countdown.CountDownTimerTextView
import app.elder.user.UserPrefs
import app.elder.user.WebUrls
import org.greenrobot.eventbus.EventBus
import chapter.ChapterIndex
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import j.TextLinkHelper
import app.onlineconfig.OnlineConfigStore
import app.elder.account2.ElderAccountApi
import captcha.CaptchaDialogFragment
import app.util.ImageUtils
import app.util.StringUtils
import loading.dialog.LoadingDialog

class LoginActivity : BaseActivity(), View.OnClickListener {
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var phoneNumberEt: ClearEditText
    private lateinit var verifyCodeEt: ClearEditText
    private lateinit var requestVerifyCodeTv: CountDownTimerTextView
    private lateinit var loginButton: TextView

    private lateinit var contactsTv: TextView
    private lateinit var protocolLayout: View
    private lateinit var protocolCheckBox: NoDefaultStyleCheckBox
    private lateinit var agreementTv: TextView
    /**
     * Set while the protocol shake runs, so repeated failed taps during it do not start
     * overlapping animations. It is cleared only in onAnimationEnd.
     */
    private var isShaking: Boolean = false

    /**
     * Read once in initViews. The exact value "0" enables the captcha step both when registering
     * the result observer and in onRequestVerifyCode, so the two always agree for this activity's
     * lifetime.
     */
    private lateinit var picVerifyCodeSwitch: String

    override fun getTrackId() = "DM"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_code_verify)
        initViews()
        initAgreementText()
    }

    private fun initViews() {
        phoneNumberEt = findViewById(R.id.et_phone_number)
        verifyCodeEt = findViewById(R.id.et_verify_code)
        requestVerifyCodeTv = findViewById(R.id.tv_request_verify_code)
        loginButton = findViewById(R.id.btn_login)

        contactsTv = findViewById(R.id.tv_goto_kf)
        protocolLayout = findViewById(R.id.ll_protocol)
        protocolCheckBox = findViewById(R.id.cb_protocol)
        agreementTv = findViewById(R.id.tv_agreement)
        loadingDialog = LoadingDialog.create(this)

        ImageUtils.bindEnableState(loginButton, phoneNumberEt, verifyCodeEt)
        ImageUtils.bindEnableState(loginButton, verifyCodeEt, phoneNumberEt)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        requestVerifyCodeTv.setOnClickListener(this)
        loginButton.setOnClickListener(this)

        contactsTv.setOnClickListener(this)
        picVerifyCodeSwitch =
            OnlineConfigStore.getConfigValue(this, "elder_switch_pic_verify_code")
        // The captcha result observer is registered only under the same condition that shows the
        // captcha dialog. A result whose ret is not 0 is dropped, and no code is requested.
        if (picVerifyCodeSwitch == "0") {
            CaptchaDialogFragment.observeAnyResult(this, this) {
                if (it.ret == 0) {
                    requestVerifyCode(it.ticket, it.randstr)
                }
            }
        }
    }

    /**
     * Sets the label from the agreement string resource. It then hands the label, both strings, a
     * link color and the label's current text size to TextLinkHelper, whose click callback opens
     * the agreement page.
     */
    private fun initAgreementText() {
        agreementTv.text = Html.fromHtml(getString(R.string.user_agreement))
        TextLinkHelper.setClickableText(
            agreementTv,
            getString(R.string.user_agreement),
            getString(R.string.user_agreement_lr_login_desc),
            ContextCompat.getColor(this, R.color.color_6a8fb7),
            agreementTv.textSize.toInt()
        ) {
            openUserAgreement(it)
        }
    }

    private fun openUserAgreement(view: View) {
        val intent = Intent(this@LoginActivity, WebViewActivity::class.java)
        intent.data = Uri.parse("https://m.audiobooks.example/h5/help/user_agreement")
        startActivity(intent)
    }

    /**
     * A null view is ignored, and ids not listed fall through without any action.
     */
    override fun onClick(view: View?) {
        if (view == null) return

        when (view.id) {
            R.id.btn_back -> finish()
            R.id.tv_request_verify_code -> onRequestVerifyCode()
            R.id.btn_login -> doLogin()
            R.id.tv_goto_kf -> gotoContactsKF()
        }
    }

    private fun gotoContactsKF() {
        WebViewLauncher.openWebPage(
            WebUrls.helpIndexUrl,
            "帮助与反馈"
        )
    }

    /**
     * Used only before login, not before requesting a code. The agreement checkbox is tested
     * before connectivity, so when both fail only the protocol toast and shake appear. Returns
     * true only when both pass.
     */
    private fun checkProtocolChecked(): Boolean {
        if (!protocolCheckBox.isChecked) {
            ImageUtils.setChecked(this, false, protocolCheckBox)
            ToastUtils.showErrorRes(R.string.tips_login_failed_selected_protocol)
            shakeProtocolLayout()
            return false
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showErrorRes(R.string.tips_net_error)
            return false
        }
        return true
    }

    /**
     * Shakes the protocol row horizontally over 1000 ms using keyframes at each tenth of the
     * duration, with offsets shrinking from 12 to 0. For example, at fraction 0.1 (100 ms)
     * translationX is -12, and at 0.5 (500 ms) it is -8. The final keyframe returns the row to
     * translation 0.
     */
    private fun shakeProtocolLayout() {
        if (isShaking) return
        isShaking = true
        val first = Keyframe.ofFloat(0f, 0f)
        val second = Keyframe.ofFloat(0.1f, -12f)
        val third = Keyframe.ofFloat(0.2f, 12f)
        val four = Keyframe.ofFloat(0.3f, -10f)
        val five = Keyframe.ofFloat(0.4f, 10f)
        val six = Keyframe.ofFloat(0.5f, -8f)
        val seven = Keyframe.ofFloat(0.6f, 8f)
        val eight = Keyframe.ofFloat(0.7f, -6f)
        val nine = Keyframe.ofFloat(0.8f, 4f)
        val ten = Keyframe.ofFloat(0.9f, -2f)
        val eleven = Keyframe.ofFloat(1.0f, 0f)
        val pvh = PropertyValuesHolder.ofKeyframe(
            View.TRANSLATION_X,
            first,
            second,
            third,
            four,
            five,
            six,
            seven,
            eight,
            nine,
            ten,
            eleven
        )
        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(protocolLayout, pvh)
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                isShaking = false
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        objectAnimator.setDuration(1000).start()
    }

    /**
     * The phone is validated before either branch. With the captcha switch on, the code request
     * waits for the captcha result observed in initViews instead of running here.
     */
    private fun onRequestVerifyCode() {
        val phone = phoneNumberEt.text.toString()
        if (!InputValidator.validatePhone(phone)) return

        if (picVerifyCodeSwitch == "0") {
            val dialogFragment = CaptchaDialogFragment.Builder()
                .setUrl(WebUrls.captchaUrl)
                .setJsBridges("_ElderJSBridge", "ElderJSBridge")
                .build()
            dialogFragment.show(supportFragmentManager, "login")
        } else {
            requestVerifyCode("", "")
        }
    }

    /**
     * Requests a verification code. The countdown on the request button starts only on status 0. A
     * non-zero status shows the server message, or a default text when that message is empty.
     */
    private fun requestVerifyCode(ticket: String?, randStr: String?) {
        val phone = phoneNumberEt.text.toString()
        loadingDialog.show()
        disposables.add(
            ElderAccountApi.loginWithPhone(phone, 15, null, ticket, randStr)
                .subscribeWith(object : DisposableObserver<DataResult<*>>() {
                    override fun onComplete() {
                    }

                    override fun onNext(dataResult: DataResult<*>) {
                        loadingDialog.dismiss()
                        if (dataResult.status == 0) {
                            requestVerifyCodeTv.start()
                            ToastUtils.showText(
                                getString(
                                    R.string.login_phone_code_tips,
                                    phone
                                ),
                                1
                            )
                        } else {
                            val msg = dataResult.msg
                            if (StringUtils.isNotEmpty(msg)) {
                                ToastUtils.showError(msg!!)
                            } else
                                ToastUtils.showErrorRes(R.string.tips_login_verify_code_request_error)
                        }

                    }

                    // A failed request resets the countdown view so the user can ask again.
                    override fun onError(throwable: Throwable) {
                        loadingDialog.dismiss()
                        requestVerifyCodeTv.reset()
                        ToastUtils.showErrorRes(R.string.tips_login_verify_code_request_error)
                    }
                })
        )
    }

    /**
     * Checks run in order and stop at the first failure: a valid phone, a non-empty code, then
     * agreement and network. Only after all of them pass is the loading dialog shown and the
     * request made.
     */
    private fun doLogin() {
        val phone = phoneNumberEt.text.toString()
        if (!InputValidator.validatePhone(phone)) return

        val verifyCode = verifyCodeEt.text.toString()
        if (StringUtils.isEmpty(verifyCode)) {
            ToastUtils.showErrorRes(R.string.tips_login_verify_code_empty)
            return
        }

        if (!checkProtocolChecked()) return
        loadingDialog.show()
        disposables.add(
            ElderAccountApi.loginWithVerifyCode(phone, verifyCode, null)
                .subscribeWith(object : DisposableObserver<DataResult<UserInfo>>() {
                    override fun onComplete() {
                    }

                    override fun onNext(userInfoDataResult: DataResult<UserInfo>) {
                        loadingDialog.dismiss()
                        // Success needs both status 0 and non-null data. Status 0 with null data
                        // falls through to the failure branch.
                        if (userInfoDataResult.status == 0 && userInfoDataResult.data != null) {
                            ToastUtils.showSuccess(
                                applicationContext,
                                getString(R.string.tips_login_succeed)
                            )
                            UserPrefs.saveUserInfo(userInfoDataResult.data)
                            UserDataCleaner.INSTANCE.clearUserData()
                            EventBus.getDefault().post(ChapterIndex(0))
                            // GiftDialog opens only when rewardVipDays is positive, and that count
                            // is passed as the vipDays extra.
                            if (userInfoDataResult.data.rewardVipDays > 0) startActivity(Intent(this@LoginActivity, GiftDialog::class.java).putExtra("vipDays", userInfoDataResult.data.rewardVipDays))
                            finish()
                        } else {
                            val failedMsg =
                                if (userInfoDataResult.msg.isNullOrEmpty()) getString(R.string.tips_login_failed_1)
                                else userInfoDataResult.msg
                            // The status is appended to the message. For example, a message "fail"
                            // with status 3 shows "fail :3".
                            ToastUtils.showError(failedMsg + " :" + userInfoDataResult.status)
                        }
                    }

                    // Transport errors show the same generic text used for an empty server
                    // message, without any status.
                    override fun onError(throwable: Throwable) {
                        loadingDialog.dismiss()
                        ToastUtils.showErrorRes(R.string.tips_login_failed_1)
                    }
                })
        )
    }

    /**
     * Initialized at construction despite its position in the class. onDestroy disposes it, so
     * pending code or login requests stop delivering callbacks to the destroyed activity's views
     * and loading dialog.
     */
    private val disposables = CompositeDisposable()
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }


}
