/*
 * Answers connectivity questions for a Context through ConnectivityManager. Each public method
 * looks up the manager from the context itself. It falls back to null, false or "Null" when the
 * context is null or no manager is returned. The private helpers inspect the active network
 * through NetworkCapabilities on API 23 and above, and through the older NetworkInfo type below
 * it. getNetworkType chains these checks to produce a label.
 */
package dalsanex.ixrovik.elder.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import network.NetworkTypeUtils;

public final class NetworkUtils {

    public static final NetworkUtils INSTANCE = new NetworkUtils();

    private NetworkUtils() {
    }

    /**
     * Returns null when the context or manager is missing or no network is active.
     */
    public static final NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = null;
        Object systemService = context != null ? context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        if (systemService instanceof ConnectivityManager) {
            manager = (ConnectivityManager) systemService;
        }
        return (manager != null) ? manager.getActiveNetworkInfo() : null;
    }

    public static final NetworkInfo getNetworkInfoByType(Context context, int networkType) {
        ConnectivityManager manager = null;
        Object systemService = context != null ? context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        if (systemService instanceof ConnectivityManager) {
            manager = (ConnectivityManager) systemService;
        }
        return (manager != null) ? manager.getNetworkInfo(networkType) : null;
    }

    public static final boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stricter than isNetworkConnected: the active network must also report isAvailable.
     */
    public static final boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    public static final boolean isWifiConnected(Context context) {
        ConnectivityManager manager = null;
        Object systemService = context != null ? context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        if (systemService instanceof ConnectivityManager) {
            manager = (ConnectivityManager) systemService;
        }
        if (manager == null) {
            return false;
        }
        NetworkUtils utils = NetworkUtils.INSTANCE;
        // True only when the active network is connected and its transport passes the isWifi
        // check.
        return utils.isActiveNetworkConnected(manager) && utils.isWifi(manager);
    }

    public static final String getNetworkType(Context context) {
        ConnectivityManager manager = null;
        Object systemService = context != null ? context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        if (systemService instanceof ConnectivityManager) {
            manager = (ConnectivityManager) systemService;
        }
        // Checks run in order. No manager, or no connected active network, gives Null; passing
        // isWifi gives WIFI; failing hasMobileData gives Unknown before any subtype is read.
        if (manager == null) {
            return "Null";
        }
        NetworkUtils utils = NetworkUtils.INSTANCE;
        if (!utils.isActiveNetworkConnected(manager)) {
            return "Null";
        }
        if (utils.isWifi(manager)) {
            return "WIFI";
        }
        if (!utils.hasMobileData(manager)) {
            return "Unknown";
        }

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A missing NetworkInfo gives subtype 0, which matches no list below and ends as Unknown.
        int netType = networkInfo != null ? NetworkTypeUtils.getSubtype(networkInfo) : 0;

        // Subtypes 1, 2, 4, 7 and 11 map to 2G, the nine listed next map to 3G, and 13 maps to 4G;
        // any other value returns Unknown.
        boolean is2G = netType == 1 || netType == 2 || netType == 4 || netType == 7 || netType == 11;
        if (is2G) {
            return "2G";
        }

        boolean is3G = netType == 3 || netType == 5 || netType == 6 || netType == 8 || netType == 9 || netType == 10
                || netType == 12 || netType == 14 || netType == 15;
        if (is3G) {
            return "3G";
        }

        if (netType == 13) {
            return "4G";
        }

        return "Unknown";
    }

    private final boolean isActiveNetworkConnected(ConnectivityManager manager) {
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private final boolean hasMobileData(ConnectivityManager manager) {
        // Below API 23 the legacy NetworkInfo type is compared with 0; from API 23 on, the active
        // Network's capabilities are asked for transport 0.
        if (Build.VERSION.SDK_INT < 23) {
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            return activeNetworkInfo != null && NetworkTypeUtils.getType(activeNetworkInfo) == 0;
        }
        Network activeNetwork = manager.getActiveNetwork();
        if (activeNetwork != null) {
            // Exceptions from getNetworkCapabilities are swallowed and fall through to false.
            try {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
                return capabilities != null ? NetworkTypeUtils.hasTransport(capabilities, 0) : false;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private final boolean isWifi(ConnectivityManager manager) {
        // Same split as hasMobileData, but for type and transport 1.
        if (Build.VERSION.SDK_INT < 23) {
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            return activeNetworkInfo != null && NetworkTypeUtils.getType(activeNetworkInfo) == 1;
        }
        Network activeNetwork = manager.getActiveNetwork();
        if (activeNetwork != null) {
            try {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
                return capabilities != null ? NetworkTypeUtils.hasTransport(capabilities, 1) : false;
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
