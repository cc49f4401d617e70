package app.jump

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.WebView
import compat.IntentQuery
import java.net.URISyntaxException
import java.util.regex.Pattern

/**
 *
 * @desc : webView 打开的链接Url，若符合系统跳转，则手动调起该跳转
 */
class UrlOpener(private val activity: Activity?) {

    companion object {
        private val externalUrlPattern = Pattern.compile(
            "(?i)" + "((?:http|https|file)://|(?:inline|data|about|javascript):|(?:.*:.*@))" +
                "(.*)"
        )
    }

    /**
     * @return Whether any activity resolved for the intent declares data authorities in its filter.
     */
    private fun hasDataFilter(intent: Intent): Boolean {
        val pm = activity?.packageManager ?: return false
        var list: MutableList<ResolveInfo?> = IntentQuery.queryIntentActivities(
            pm,
            intent,
            PackageManager.GET_RESOLVED_FILTER
        )
        if (list.isEmpty()) return false
        for (resolveInfo in list) {
            val filter = resolveInfo?.filter ?: continue
            if (filter.countDataAuthorities() != 0) {
                return true
            }
        }
        return false
    }

    fun openUri(argUri: String) {
        try {
            activity!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(argUri)))
        } catch (e: Exception) {
            Log.i("alipays:", "e=$e")
            e.printStackTrace()
        }
    }

    /**
     * @return true：可以处理此次跳转(现有的处理)；false：不能处理此次跳转(需要手动处理跳转)
     */
    fun shouldOverrideUrl(view: WebView?, url: String): Boolean {
        val intent: Intent = try {
            // Perform generic parsing of the URI to turn it into an Intent.
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (ex: URISyntaxException) {
            Log.w("Browser", "Bad URI $url: ${ex.message}")
            return false
        }
        // Sanitize the Intent so a web page cannot target a specific component.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.setComponent(null)
        intent.setSelector(null)

        // No activity resolves the intent: open the app market page for its package instead.
        if (activity != null && activity.packageManager.resolveActivity(intent, 0) == null) {

            val packageName: String? = intent.`package`
            if (packageName != null) {
                var MARKET_PREFIX = "market://search?q=pname:"
                if ("vivo".equals(Build.MANUFACTURER, true)) {
                    MARKET_PREFIX = "vivoMarket://search?q=pname:"
                }
                val uri = Uri.parse(MARKET_PREFIX + packageName)
                val intent3 = Intent(Intent.ACTION_VIEW, uri)
                intent3.addCategory(Intent.CATEGORY_BROWSABLE)
                intent3.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    activity.startActivity(intent3)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            return false
        }

        // Mark intents that come from a WebView load.
        if (view != null) {
            intent.putExtra("URL_INTENT_ORIGIN", 1)
        }

        // Web-like URLs are only handed off when a resolved activity filters on a data authority.
        if (externalUrlPattern.matcher(url).matches()) {
            if (!hasDataFilter(intent)) return false
        }
        try {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (activity?.startActivityIfNeeded(intent, -1) == true) {
                return true
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
        return false
    }
}
