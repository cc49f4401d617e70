/*
 * Typed get and put wrappers over SharedPrefs.instance, all fixed to the "app_elder_settings"
 * store, so callers supply only a key and a default.
 */
package dalsanex.ixrovik.elder.utils

import app.prefs.SharedPrefs

/**
 * 应用相关软件设置
 */

object AppSettings {

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return SharedPrefs.instance.getBoolean2("app_elder_settings", key, defValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        SharedPrefs.instance.putBoolean("app_elder_settings", key, value)
    }

    fun getInt(key: String, defValue: Int): Int {
        return SharedPrefs.instance.getInt2("app_elder_settings", key, defValue)
    }

    fun putInt(key: String, value: Int) {
        SharedPrefs.instance.putInt("app_elder_settings", key, value)
    }

    fun getLong(key: String, defValue: Long): Long {
        return SharedPrefs.instance.getLong2("app_elder_settings", key, defValue)
    }

    fun putLong(key: String, value: Long) {
        SharedPrefs.instance.putLong("app_elder_settings", key, value)
    }

    /**
     * Because the default is non-null, this getter returns a non-null String, while putString
     * below accepts null.
     */
    fun getString(key: String, defValue: String): String {
        return SharedPrefs.instance.getString2("app_elder_settings", key, defValue)
    }

    /**
     * A null value is passed through to SharedPrefs.putString unchanged.
     */
    fun putString(key: String, value: String?) {
        SharedPrefs.instance.putString("app_elder_settings", key, value)
    }
}
