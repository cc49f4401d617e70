/*
 * Reads connectivity from the active network, and turns the Android id into a non-negative number.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings

/**
 * Network state and the device's id number.
 */
object IdCodec {
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False both when there is no active network and when it is not connected.
        return cm.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // A connected mobile network gives false; both the connection and the Wi-Fi type are
        // needed.
        return info?.isConnected == true && info.type == ConnectivityManager.TYPE_WIFI
    }

    /** A number made from the Android id (0 when there is none). */
    @JvmStatic
    fun getId(context: Context): Long {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: return 0
        // The mask makes the 32-bit hash unsigned; e.g. a hash of -1 becomes 4294967295.
        return androidId.hashCode().toLong() and 0xffffffffL
    }
}
