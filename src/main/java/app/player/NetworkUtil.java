/*
 * Answers whether the device currently has a usable network, asking the system
 * ConnectivityManager.
 */
package app.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) return null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            return connectivityManager.getActiveNetworkInfo();
        }

        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // True only when an active network exists and reports itself both connected and available;
        // a null context or a missing service gives false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }
}
