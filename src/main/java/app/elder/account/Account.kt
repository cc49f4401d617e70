/*
 * Reads the signed-in user's account, token and user id from the "app_elder_user_info" preference
 * file and resolves a device id, with a stored value tried first and live device info used as a
 * fallback. Login status depends on both the token and the account being non-empty.
 */
package app.elder.account

import dalsanex.ixrovik.core.udid.info.DeviceInfo
import common.Base64Codec
import deviceid.DeviceInfoManager
import app.prefs.SharedPrefs
import app.util.StringUtils

object Account {
    fun getAccount(): String {
        return SharedPrefs.getString2("app_elder_user_info",
            "account",
            "")
    }

    fun getDeviceId(): String {
        val deviceIdOld: String = SharedPrefs.getString2("app_elder_device_info",
            "device_info_imei",
            "")
        // A previously stored id wins, so the IMEI and lrid are consulted only when nothing is
        // saved under "device_info_imei".
        if (!StringUtils.isEmpty(deviceIdOld)) return deviceIdOld

        val deviceInfo: DeviceInfo = DeviceInfoManager.getInstance().deviceInfo;
        // The IMEI is returned Base64-encoded, while the lrid fallback is returned as is; with
        // neither available the result is "".
        if (!StringUtils.isEmpty(deviceInfo.getImei())) return Base64Codec.encode(deviceInfo.getImei());
        if (!StringUtils.isEmpty(deviceInfo.getLrid())) return deviceInfo.getLrid();
        return ""
    }

    fun getToken(): String {
        return SharedPrefs.getString2("app_elder_user_info",
            "token",
            "")
    }

    fun getUserId(): Long {
        return SharedPrefs.getLong2("app_elder_user_info",
            "userId",
            0)
    }

    fun isLoggedIn(): Boolean {
        // clearToken blanks only the token, which is enough to make this false while the account
        // stays stored.
        return StringUtils.isNotEmpty(getToken()) && StringUtils.isNotEmpty(getAccount())
    }

    fun clearToken() {
        SharedPrefs.putString("app_elder_user_info",
            "token",
            "")
    }
}
