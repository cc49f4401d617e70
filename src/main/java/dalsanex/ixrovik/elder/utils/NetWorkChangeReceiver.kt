/*
 * Listens for connectivity broadcasts and asks ServerTimeManager for the server time when the
 * network type changes while a network is available.
 */
package dalsanex.ixrovik.elder.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class NetWorkChangeReceiver : BroadcastReceiver() {

    /**
     * Holds the placeholder "Null" until the first broadcast overwrites it.
     */
    private var lastNetworkType = "Null"

    private var firstReceive = true

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action.equals(ConnectivityManager.CONNECTIVITY_ACTION, ignoreCase = true)) {
            val nowNetworkType = NetworkUtils.getNetworkType(context)
            // The first broadcast only clears firstReceive and records the current type, so the
            // next broadcast is compared against it.
            if (!firstReceive && lastNetworkType != nowNetworkType) {
                lastNetworkType = nowNetworkType
                // A change to a type with no available network is recorded but requests nothing,
                // so a later reconnection counts as a new change and triggers the request.
                if (NetworkUtils.isNetworkAvailable(context)){
                    ServerTimeManager.requestServerTime()
                }
            }
            lastNetworkType = nowNetworkType
            firstReceive = false
        }
    }
}
