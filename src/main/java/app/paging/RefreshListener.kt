/*
 * Callback run after each list refresh, told whether the load succeeded.
 */
package app.paging

/**
 * 页面数据每次刷新后回调，isSuccess 表示本次加载是否成功
 */
interface RefreshListener {
    fun onListUpdated(isSuccess: Boolean): Boolean
}
