/*
 * Edits the signed-in user's nickname. initView fills the field from UserPrefs, and the commit
 * button runs submitNickname, which passes the input through a fixed chain of local checks before
 * calling updateNickname. That method sends the name through ElderAccountApi and keeps the
 * subscription in a CompositeDisposable that onDestroy clears. On success it saves the name
 * locally, returns it to the caller and finishes. loadingDialog is created in onCreate right after
 * initView and must exist before any submit.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.os.Bundle
import android.view.View
import app.elder.account2.ElderAccountApi
import app.elder.user.UserPrefs
import app.prefs.SharedPrefs
import app.util.ImageUtils
import app.util.StringUtils
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.utils.InputValidator
import dalsanex.ixrovik.elder.utils.NetworkUtils
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.view.ClearEditText
import chapter.UserInfoChangeEvent
import org.greenrobot.eventbus.EventBus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import loading.dialog.LoadingDialog

class ModifyNickNameActivity : BaseActivity() {
    private lateinit var nameEditText: ClearEditText
    private var currentNickName: String? = null
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Holds the update request so that onDestroy can dispose it; after disposal the observer
     * receives no further onNext or onError, so the callbacks do not run on a destroyed screen.
     */
    private val disposable = CompositeDisposable()

    override fun getTrackId(): String? {
        return null
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_profile_nickname)
        initView()
        loadingDialog = LoadingDialog.create(this)
        loadingDialog.setMessageAndIcon("正在提交...", null)
    }

    private fun initView() {
        nameEditText = findViewById(R.id.name_et)
        currentNickName = UserPrefs.getNickName()
        if (currentNickName != null) {
            // Stored names longer than 20 characters are cut to their first 20, and this cut value
            // is also what submitNickname compares against.
            if (currentNickName!!.length > 20) {
                currentNickName = currentNickName!!.substring(0, 20)
            }
        }
        nameEditText.setText(currentNickName)
        if (currentNickName != null) {
            nameEditText.setSelection(currentNickName!!.length)
        }
        val commitButton = findViewById<View>(R.id.commit_bt)
        commitButton.setOnClickListener { v: View? -> submitNickname() }
        // The button starts disabled when the field is empty, for example when no nickname is
        // stored.
        commitButton.isEnabled = nameEditText.text.toString().isNotEmpty()
        ImageUtils.bindEnableWithText(commitButton, nameEditText)
    }

    private fun submitNickname() {
        // Removes every leading and trailing char whose code is at or below the space, so "
        // Tom\t" becomes "Tom" and whitespace-only input becomes empty.
        var name = nameEditText.text.toString().trim { it <= ' ' }
        // Each check stops at its first failure, in this order: empty, unchanged,
        // validateNickname, hasValidChar, the 256L user state, then network. The request is built
        // only when all of them pass, and a false from validateNickname returns here with no
        // toast.
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showResToast(R.string.tips_account_nickname_empty)
            return
        }
        if (name == currentNickName) {
            ToastUtils.showResToast(R.string.tips_profile_modify_nickname_same)
            return
        }

        if (!InputValidator.validateNickname(name)) {
            return
        }

        if (InputValidator.hasValidChar(name)) {
            ToastUtils.showResToast(
                R.string.tips_profile_modify_has_emoji
            )
            return
        }

        if (UserPrefs.hasUserState(256L)) {
            ToastUtils.showResToast(
                R.string.tips_profile_modify_nickname_is_anchor
            )
            return
        }

        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showResToast(
                R.string.tips_profile_modify_net_error
            )
            return
        }

        updateNickname(name)
    }

    private fun updateNickname(name: String) {
        loadingDialog.show()
        disposable.add(
            ElderAccountApi.updateProfile(
                name,
                null, null, null
            )
                .subscribeWith(object : DisposableObserver<DataResult<*>>() {
                    override fun onNext(t: DataResult<*>) {
                        loadingDialog.dismiss()
                        // Status 0 counts as success; any other status shows the server msg, or
                        // the fallback string when msg is null or empty, and the screen stays
                        // open.
                        if (t.status == 0) {
                            // The new name is written to the app_elder_user_info preferences, sent
                            // back to the caller in the result extra with RESULT_OK, and announced
                            // with UserInfoChangeEvent before the screen finishes.
                            SharedPrefs.putString(
                                "app_elder_user_info",
                                "nickName",
                                name
                            )
                            val data = intent
                            data.putExtra("result", name)
                            setResult(RESULT_OK, data)

                            EventBus.getDefault().post(UserInfoChangeEvent())
                            finish()
                        } else {
                            var result = t.msg
                            if (result.isNullOrEmpty()) result =
                                getString(R.string.tips_account_modity_failed_nickname)
                            ToastUtils.showError(result)
                        }
                    }

                    override fun onComplete() {
                    }

                    // Stream errors only dismiss the dialog and show a generic tip, leaving the
                    // screen open so the user can submit again.
                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        ToastUtils.showResToast(
                            R.string.setting_profile_update_error
                        )
                    }
                })
        )
    }
}
