package settings

import android.content.Context
import app.prefs.SharedPrefs

/**
 * The signed-in user's settings that go with every request.
 */
class SettingsHolder private constructor() {

    /** The user's state (0 for an ordinary or anonymous user). */
    fun getState(): Int = SharedPrefs.getLong2("app_elder_user_info", "userStateV2", 0).toInt()

    companion object {
        private val INSTANCE = SettingsHolder()

        @JvmStatic
        fun getInstance(context: Context): SettingsHolder = INSTANCE
    }
}
