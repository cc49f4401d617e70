/*
 * Static wrappers that pass straight through to NetworkInfo and NetworkCapabilities getters. A
 * null argument throws NullPointerException.
 */
package network;

import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * 读取网络类型
 */
public final class NetworkTypeUtils {
    private NetworkTypeUtils() {
    }

    public static int getType(NetworkInfo info) {
        return info.getType();
    }

    public static int getSubtype(NetworkInfo info) {
        return info.getSubtype();
    }

    public static boolean hasTransport(NetworkCapabilities capabilities, int transportType) {
        return capabilities.hasTransport(transportType);
    }
}
