/*
 * Walks the user through changing the bound phone number in two steps on one screen. In step 1 the
 * phone field is disabled and shows the current number as its hint, and the user enters an SMS
 * code. The Next tap stores that code and switches the same views to step 2, where the user enters
 * a new number and its code. Code requests can pass through a captcha dialog first, and the final
 * request sends both codes. Every request is added to one CompositeDisposable, which onDestroy
 * disposes.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.elder.account2.ElderAccountApi
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.ui.web.WebViewActivity
import dalsanex.ixrovik.elder.utils.InputValidator
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.view.ClearEditText
import dalsanex.ixrovik.elder.view.countdown.CountDownTimerTextView
import dalsanex.ixrovik.lib.picverifycode.data.CallCaptchaData
import captcha.CaptchaDialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import loading.dialog.LoadingDialog
import app.onlineconfig.OnlineConfigStore
import app.elder.user.UserPrefs
import app.elder.user.WebUrls
import app.util.ImageUtils
import app.util.StringUtils

class BindPhoneNumberActivity : BaseActivity(), View.OnClickListener {
    companion object

    private lateinit var phoneNumberInput: ClearEditText
    private lateinit var verifyCodeInput: ClearEditText
    private lateinit var requestVerifyCodeView: CountDownTimerTextView
    private lateinit var loginButton: TextView
    private lateinit var descView: TextView
    private lateinit var contactView: TextView
    private lateinit var phoneDescView: TextView
    /**
     * Holds the code typed in step 1 so bindPhone can send it with the new number and its code. It
     * stays null until the first Next tap.
     */
    private var savedVerifyCode: String? = null
    /**
     * Online config value read in onCreate. "0" puts the captcha dialog before each code request;
     * any other value requests the code directly with an empty ticket and randstr.
     */
    private lateinit var picVerifyCodeSwitch: String

    private lateinit var loadingDialog: LoadingDialog

    /**
     * The current step, 1 or 2. It decides what the button does and which username and type
     * requestVerifyCode sends.
     */
    private var step = 1
    private val disposables = CompositeDisposable()

    override fun getTrackId(): String {
        return "DN5"
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.tv_request_verify_code -> onRequestVerifyCode()
            R.id.btn_login -> {
                // In step 1 the button only advances and makes no request, so the first code is
                // only sent later, with the bind request.
                if (step == 1) {
                    onNextStep()
                    step = 2
                } else {
                    bindPhone()
                }
            }
            R.id.tv_contact -> {
                openWebPage(WebUrls.helpUrl938, getString(R.string.setting_constant_us))
            }
        }
    }

    /**
     * Rewrites the shared views for the given step. Both branches clear the code field, so a code
     * typed in one step is not carried into the other.
     */
    private fun applyStep(s: Int) {
        step = s
        if (1 == step) {
            descView.text = "为了帐号安全，需要验证原手机号"
            phoneDescView.text = "原手机号"

            // Step 1 leaves the field empty and disabled, so the current number appears only as
            // the hint and is not read from the field.
            phoneNumberInput.setText(null)
            phoneNumberInput.hint = UserPrefs.getPhone()
            phoneNumberInput.isEnabled = false

            verifyCodeInput.setText(null)

            loginButton.text = "下一步"
            contactView.visibility = View.VISIBLE

            // Step 1 ties the button state to the code field alone, passed twice. Step 2 ties it
            // to both fields, once in each order.
            ImageUtils.bindEnableState(loginButton, verifyCodeInput, verifyCodeInput)
        } else {
            descView.text = "变更手机号后下次将使用新手机号登录"
            phoneDescView.text = "新手机号"

            phoneNumberInput.hint = "11位手机号码"
            phoneNumberInput.isEnabled = true

            verifyCodeInput.setText(null)

            loginButton.text = "更换手机号码"
            contactView.visibility = View.GONE

            // Step 2 resets the countdown so the new number can request a code at once. Step 1
            // does not reset it, so callers that return to step 1 reset it themselves.
            requestVerifyCodeView.reset()

            phoneNumberInput.requestFocus()

            ImageUtils.bindEnableState(loginButton, phoneNumberInput, verifyCodeInput)
            ImageUtils.bindEnableState(loginButton, verifyCodeInput, phoneNumberInput)
        }
    }

    private fun onNextStep() {
        savedVerifyCode = verifyCodeInput.text.toString()
        applyStep(2)
    }

    private fun openWebPage(url: String, title: String) {
        val target = Intent(this, WebViewActivity::class.java)
        target.data = Uri.parse(url)
        target.putExtra("title", title)
        startActivity(target)
    }

    private fun onRequestVerifyCode() {
        val phone = phoneNumberInput.text.toString()
        // Validation is skipped in step 1 because the phone field is empty there and the request
        // carries no username.
        if (step != 1 && !InputValidator.validatePhone(phone)) {
            return
        }

        // With the captcha on, the request waits for the dialog. Its result arrives through the
        // observer registered in onCreate, which then calls requestVerifyCode.
        if (picVerifyCodeSwitch == "0") {
            val dialog =
                CaptchaDialogFragment.Builder()
                    .setUrl(WebUrls.captchaUrl)
                    .setJsBridges("_ElderJSBridge", "ElderJSBridge")
                    .build()
            dialog.show(supportFragmentManager, "bind")
        } else {
            requestVerifyCode("", "")
        }
    }

    private fun requestVerifyCode(ticket: String, randstr: String) {
        val phone = phoneNumberInput.text.toString()
        var username = ""
        val type: Int
        // Step 1 sends an empty username with type 22. Step 2 validates the number again and sends
        // it with type 2.
        if (step == 1) {
            type = 22
        } else {
            if (!InputValidator.validatePhone(phone)) {
                return
            }
            username = phone
            type = 2
        }

        // The loading dialog is dismissed in both onNext and onError, so the screen is not left
        // blocked after a reply or a failure.
        loadingDialog.show()
        disposables.add(
            ElderAccountApi.loginWithPhone(username, type, null, ticket, randstr)
                .subscribeWith(object : DisposableObserver<DataResult<*>>() {
                    override fun onNext(result: DataResult<*>) {
                        loadingDialog.dismiss()
                        // Status 0 starts the countdown. Any other status shows the server
                        // message, or a fallback text when the message is empty, and resets the
                        // countdown so the user can retry.
                        if (result.status == 0) {
                            requestVerifyCodeView.start()
                            ToastUtils.showText(
                                getString(R.string.login_phone_code_tips, username),
                                Toast.LENGTH_LONG
                            )
                        } else {
                            val msg = result.msg
                            if (StringUtils.isNotEmpty(msg)) {
                                ToastUtils.showText(msg!!, Toast.LENGTH_LONG)
                            } else {
                                ToastUtils.showResToast(R.string.tips_login_verify_code_request_error)
                            }
                            requestVerifyCodeView.reset()
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        // Failures also reset the countdown, so the request view can be tapped
                        // again.
                        requestVerifyCodeView.reset()
                        ToastUtils.showResToast(R.string.tips_login_verify_code_request_error)
                    }

                    override fun onComplete() {}
                })
        )
    }

    private fun bindPhone() {
        val input = phoneNumberInput.text.toString()
        if (!InputValidator.validatePhone(input)) {
            return
        }
        val verifyCode = verifyCodeInput.text.toString()
        if (StringUtils.isEmpty(verifyCode)) {
            ToastUtils.showResToast(R.string.tips_login_verify_code_empty)
            return
        }

        loadingDialog.show()
        // Sends the new number, the new code and the step-1 code together. bindPhone runs only in
        // step 2, which is reached through onNextStep, so savedVerifyCode has been set by then.
        disposables.add(
            ElderAccountApi.sendVerifyCode(input, verifyCode, savedVerifyCode)
                .subscribeWith(object : DisposableObserver<DataResult<*>>() {
                    override fun onNext(result: DataResult<*>) {
                        loadingDialog.dismiss()
                        val status = result.status
                        if (status != 0) {
                            // 返回到第一步.
                            if (status == 1022) {
                                applyStep(1)
                                requestVerifyCodeView.reset()
                            }
                            // Every non-zero status, 1022 included, shows the server message.
                            ToastUtils.showText(result.msg)
                        } else {
                            ToastUtils.showText("手机号绑定成功.")
                            // On success the caller receives RESULT_OK and the screen closes.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        ToastUtils.showResToast(R.string.tips_login_failed_1)
                    }

                    override fun onComplete() {}
                })
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_change_phone_number)

        phoneNumberInput = findViewById(R.id.et_phone_number)
        verifyCodeInput = findViewById(R.id.et_verify_code)
        requestVerifyCodeView = findViewById(R.id.tv_request_verify_code)
        loginButton = findViewById(R.id.btn_login)
        descView = findViewById(R.id.tv_desc)
        contactView = findViewById(R.id.tv_contact)
        phoneDescView = findViewById(R.id.tv_phone_desc)

        loadingDialog = LoadingDialog.create(this)

        requestVerifyCodeView.setOnClickListener(this)
        loginButton.setOnClickListener(this)
        contactView.setOnClickListener(this)

        applyStep(1)

        // Read in onCreate, before any click can reach onRequestVerifyCode, which compares it with
        // "0".
        picVerifyCodeSwitch = OnlineConfigStore.getConfigValue(this, "elder_switch_pic_verify_code")
        if (picVerifyCodeSwitch == "0") {
            // The result observer is registered only when the dialog can be shown. Results whose
            // ret is not 0 are ignored and leave the countdown untouched.
            CaptchaDialogFragment.observeAnyResult(
                this,
                this
            ) { it: CallCaptchaData ->
                if (it.ret == 0) {
                    requestVerifyCode(it.ticket, it.randstr)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending request callbacks from touching the views or the loading dialog
        // after the activity is destroyed.
        disposables.dispose()
    }
}
