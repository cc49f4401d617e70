package dalsanex.ixrovik.elder.ui.web

/**
 * The second name under which ElderDialog2 opens the web page: the same screen.
 */
typealias WebViewActivity2 = WebViewActivity
