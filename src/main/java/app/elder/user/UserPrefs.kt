/*
 * Keeps the user profile in the "app_elder_user_info" preference file: saveUserInfo writes it and
 * getUserInfo reads the same keys back, while putValue writes single keys. VIP status is derived
 * from a bit in the stored state plus the saved expiry and server times. clearUser wipes this file
 * along with the collect and recent-listen tables and the download store, then posts an event.
 */
package app.elder.user

import android.content.SharedPreferences
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.db.AppDataBase
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.model.UserInfo
import chapter.ChapterIndex
import download.DownloadManager2
import org.greenrobot.eventbus.EventBus
import app.prefs.SharedPrefs
import app.util.StringUtils

object UserPrefs {

    fun getAccount(): String? {
        // The return type is nullable only because of the SharedPreferences API; a missing key
        // yields "".
        return SharedPrefs.getPreferences("app_elder_user_info")
            .getString("account", "")
    }


    fun getDefaultId(): Long {
        // This is a constant 0 and is not read from storage.
        return 0
    }

    fun getNickName(): String? {
        return SharedPrefs.getPreferences("app_elder_user_info")
            .getString("nickName", "")
    }

    fun getPhone(): String? {
        return SharedPrefs.getPreferences("app_elder_user_info")
            .getString("phone", "")

    }

    /**
     * 获取最新一条声音listen_referid
     */
    fun getRecentListenReferId(): String? {
        return SharedPrefs.getPreferences("app_elder_user_info")
            .getString("recent_listen_referid", "")
    }

    /**
     * 性别 数字与汉字相互转换
     * return   0 未知；1 男；2 女
     */
    fun sexToCode(sex: String): Int {
        // Only the exact strings "男" and "女" map to 1 and 2; any other input, including "", gives
        // 0, which is the inverse of getSex.
        return if (sex == "男")
            1
        else if (sex == "女")
            2
        else
            0
    }

    /**
     * 性别 数字与汉字相互转换
     * return   "" 未知；男；女
     */
    fun getSex(): String {
        val sex: Int = SharedPrefs.getPreferences("app_elder_user_info")
            .getInt("sex", 0)
        return when (sex) {
            1 -> "男"
            2 -> "女"
            else -> ""
        }
    }

    fun getToken(): String? {
        return SharedPrefs.getPreferences("app_elder_user_info")
            .getString("token", "")
    }

    fun getUserId(): Long {
        return SharedPrefs.getPreferences("app_elder_user_info")
            .getLong("userId", -1)

    }

    fun getUserInfo(): UserInfo {
        val userInfo = UserInfo()
        val preference: SharedPreferences = SharedPrefs.getPreferences("app_elder_user_info")
        userInfo.token = preference.getString("token", "")
        userInfo.userId = preference.getLong("userId", 0)
        userInfo.nickname = preference.getString("nickName", "")
        userInfo.account = preference.getString("account", "")
        userInfo.phone = preference.getString("phone", "")
        userInfo.cover = preference.getString("cover", "")
        userInfo.sex = preference.getInt("sex", 0)
        userInfo.birthday = preference.getString("birthday", "")
        userInfo.areaIds = preference.getString("areaIds", "")
        // The state is kept under "userStateV2", the same key read by getUserState and written by
        // saveUserInfo.
        userInfo.userState = preference.getLong("userStateV2", 0.toLong())
        userInfo.vipExpireTime = preference.getLong("vipExpireTime", 0)
        userInfo.serverTime = preference.getLong("serverTime", 0)
        userInfo.rewardVipDays = preference.getInt("rewardVipDays", 0)
        userInfo.inviteFriendsCount =
            preference.getInt("inviteFriendsCount", 0)
        // timeRemaining is stored under the key "vipDays".
        userInfo.timeRemaining = preference.getInt("vipDays", 0)
        return userInfo
    }

    fun getUserState(): Long {
        return SharedPrefs.getPreferences("app_elder_user_info")
            .getLong("userStateV2", 0)
    }

    /**
     * 判断是否有用户的某个属性
     */
    fun hasUserState(state: Long): Boolean {
        // This is a bitwise test: for example, state 0x4000 with a stored 0x4001 gives 0x4000,
        // which is > 0, so it returns true; a stored 0 is always false.
        return (state and getUserState()) > 0
    }

    fun hasFlag(flag: Long, state: Long): Boolean {
        return (flag and state) > 0
    }

    /**
     * 判断是否登录
     */
    fun isLoggedIn(): Boolean {
        return StringUtils.isNotEmpty(getToken()) && StringUtils.isNotEmpty(getAccount())
    }

    /**
     * 判断用户是否是会员：数字用户状态符合规则
     */
    fun isVip(): Boolean {
        // VIP membership is bit 0x4000 of the stored state.
        return hasFlag(0x4000.toLong(), getUserState())
    }

    /**
     * 判断用户是否是会员: 用户会员有效期大于服务器时间
     */
    fun isVipActive(): Boolean {
        val vipExpireTime: Long =
            SharedPrefs.getPreferences("app_elder_user_info").getLong("vipExpireTime", 0)
        val serverTime = SharedPrefs.getPreferences("app_elder_user_info").getLong("serverTime", 0)
        // Both times come from the last saveUserInfo and default to 0, so an unsaved profile fails
        // the expiry check even when the flag is set.
        return isVip() && vipExpireTime > serverTime
    }

    /**
     * 清除用户信息
     */
    fun clearUser() {
        // clear() removes every key in the user file, including the token and
        // recent_listen_referid, so isLoggedIn becomes false; "vipMinPrice" lives in another file
        // and survives.
        SharedPrefs.getPreferences("app_elder_user_info").edit().clear().apply()
        val appDataBase: AppDataBase = AppDataBaseManager.getDatabase()
        appDataBase.collectDao().deleteAll()
        appDataBase.syncRecentListenDao().clear()
        DownloadManager2.getInstance(MainApplication.getApplication()).getStore().clear()
        // ChapterIndex(1) is posted only after the local data is gone, so subscribers see the
        // cleared state.
        EventBus.getDefault().post(ChapterIndex(1))
    }

    /**
     * 保存用户信息
     */
    fun saveUserInfo(userInfo: UserInfo?) {
        // A null profile is ignored and the stored values are left unchanged.
        if (userInfo == null) {
            return
        }
        val sharedPrefs: SharedPrefs = SharedPrefs
        val editor: SharedPreferences.Editor = sharedPrefs.getPreferences("app_elder_user_info").edit()
        // The token is written only when non-empty, so a profile update without a token keeps the
        // existing session.
        if (StringUtils.isNotEmpty(userInfo.token)) {
            editor.putString("token", userInfo.token)
        }
        editor.putLong("userId", userInfo.userId)
        editor.putString("account", userInfo.account)
        editor.putString("phone", userInfo.phone)
        editor.putString("nickName", userInfo.nickname)
        editor.putString("cover", userInfo.cover)
        editor.putInt("sex", userInfo.sex)
        editor.putString("birthday", userInfo.birthday)
        editor.putString("areaIds", userInfo.areaIds)
        editor.putLong("userStateV2", userInfo.userState)
        editor.putLong("vipExpireTime", userInfo.vipExpireTime)
        editor.putInt("inviteFriendsCount", userInfo.inviteFriendsCount)
        editor.putInt("rewardVipDays", userInfo.rewardVipDays)
        editor.putInt("vipDays", userInfo.timeRemaining)
        editor.putLong("serverTime", userInfo.serverTime)
        // apply() commits asynchronously; reads through the same SharedPreferences instance still
        // see the new values at once.
        editor.apply()
        // The minimum price goes to "app_elder_preferences" through a separate write, not the
        // user-file editor above.
        sharedPrefs.putInt(
            "app_elder_preferences",
            "vipMinPrice",
            userInfo.vipMinimunPrice
        )
    }

    /**
     * 保存最新声音的listen_referid
     */
    fun saveRecentListenReferId(listenReferId: String) {
        val sharedPrefs: SharedPrefs = SharedPrefs
        val editor: SharedPreferences.Editor = sharedPrefs.getPreferences("app_elder_user_info").edit()
        // This uses the same file that clearUser wipes, so the refer id is lost on logout.
        editor.putString("recent_listen_referid", listenReferId).apply()
    }

    /**
     * 存入单个属性
     * @param key key
     * @param value 参数类型 int long float string boolean 有其他类型不支持
     */
    fun putValue(key: String, value: Any?) {
        // A null value or an empty key makes the call a no-op.
        if (value == null || key.isEmpty()) return
        val sharedPrefs: SharedPrefs = SharedPrefs
        val editor: SharedPreferences.Editor = sharedPrefs.getPreferences("app_elder_user_info").edit()
        if (value is String) {
            // Empty strings are skipped, so putValue cannot blank a string key; use clearUser or
            // saveUserInfo for that.
            if (StringUtils.isNotEmpty(value)) {
                editor.putString(key, value)
            }
        } else if (value is Int) {
            editor.putInt(key, value)
        } else if (value is Long) {
            editor.putLong(key, value)
        } else if (value is Float) {
            editor.putFloat(key, value)
        } else if (value is Boolean) {
            // Values of any other type are silently dropped, and apply() then commits an empty
            // edit.
            editor.putBoolean(key, value)
        }
        editor.apply()
    }

}
