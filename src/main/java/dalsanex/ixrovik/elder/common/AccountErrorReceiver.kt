/*
 * Handles an account-error broadcast: it reads the "errorcode" extra and shows an error toast, and
 * for 481 and 482 it also clears the stored user.
 */
package dalsanex.ixrovik.elder.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.elder.user.UserPrefs
import dalsanex.ixrovik.elder.utils.ToastUtils

/**
 * 帐号异常广播接收器.
 */
class AccountErrorReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra yields 0, which matches no branch, so nothing happens; 405 only shows
        // the toast.
        when (intent.getIntExtra("errorcode", 0)) {
            405 -> {
                ToastUtils.showError("您的帐号存在违规操作，已被封号禁止使用，给您带来不便深感抱歉，如有问题请联系客服!")
            }
            481 -> {
                UserPrefs.clearUser()
                ToastUtils.showError("您的帐号已在其它地方登录，请确认您的帐号是否已被泄露，如有问题请联系客服!")
            }
            482 -> {
                ToastUtils.showError("您的登录信息已过期，请重新登录。")
                UserPrefs.clearUser()
            }
        }
    }
}
