/*
 * Sets what Robolectric's ConnectivityManager reports as the active network: none, mobile data or
 * Wi-Fi. The active NetworkInfo is either cleared or replaced by a connected one of the chosen
 * type. When connected, capabilities with the matching transport are attached to the active
 * network.
 */
package dalsanex.ixrovik.elder.ui.download

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** The device's network as the app reads it: none, mobile data or Wi-Fi. */
fun setNetwork(connected: Boolean, wifi: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val type = if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
    shadowOf(cm).setActiveNetworkInfo(if (!connected) null else
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
    if (connected) {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(if (wifi) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
        // activeNetwork is read only after the NetworkInfo is set, so the capabilities go to the
        // network made active just above.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
}
