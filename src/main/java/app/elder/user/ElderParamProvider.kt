/*
 * Implements ParamProvider by delegating the device id, token, account and token clearing to
 * Account, URL signing to SignUtil, and the id and state to app-wide singletons.
 */
package app.elder.user

import app.elder.account.Account
import base.AppContext
import net.ParamProvider
import net.SignUtil
import okhttp3.HttpUrl
import settings.SettingsHolder
import app.util.IdCodec

class ElderParamProvider : ParamProvider {

    override fun getParamSC(httpUrl: HttpUrl): String {
        return SignUtil.generateParamSC(httpUrl)
    }

    override fun getDeviceId(): String {
        return Account.getDeviceId()
    }

    override fun clearToken() = Account.clearToken()

    /**
     * The loggedIn argument is ignored; the stored account is returned in every case.
     */
    override fun getAccount(loggedIn: Boolean) = Account.getAccount()

    override fun getId(): String {
        return IdCodec.getId(AppContext.getContext()).toString()
    }

    override fun getToken(): String {
        return Account.getToken()
    }

    override fun getState(): Int {
        return SettingsHolder.getInstance(AppContext.getContext()).getState()
    }

    override fun getFlag(): Int {
        // A constant 0 is returned regardless of user or settings.
        return 0
    }
}
