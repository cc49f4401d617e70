package app.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel: the application's "CHANNEL" meta-data, else the given default.
 */
object ChannelUtils {
    @JvmStatic
    fun getChannel(context: Context, defaultChannel: String): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: defaultChannel
    }
}
