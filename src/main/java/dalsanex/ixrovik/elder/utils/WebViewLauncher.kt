/*
 * Opens the in-app web view activity for a URL from AppContext, passing the title as the "title"
 * extra. NEW_TASK is set so the launch works from a non-Activity context.
 */
package dalsanex.ixrovik.elder.utils

import android.content.Intent
import android.net.Uri
import base.AppContext
import dalsanex.ixrovik.elder.ui.web.WebViewActivity

/**
 * WebView启动器
 */
object WebViewLauncher {
    
    /**
     * 打开网页
     */
    fun openWebPage(url: String, title: String?) {
        val context = AppContext.provide()
        val intent = Intent(context, WebViewActivity::class.java).apply {
            data = Uri.parse(url)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("title", title)
        }
        context.startActivity(intent)
    }
}
