package app.download.callback

import android.content.Context
import android.content.Intent
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean

/**
 * 下载统一调度
 *
 *
 * 1, 自定义通知栏/定制通知栏
 * 2, 存储路径相关
 *
 *
 */
interface DownloadCallback {
    /**
     * 获取通知渠道ID
     *
     * @return 通知渠道Id
     */
    fun getChannelId(): String? {
        return ""
    }

    /**
     * 是否显示婸载进度通知栏
     *
     * @return true 显示, false 隐藏
     */
    fun isNotificationEnabled(): Boolean {
        return true
    }

    /**
     * 是否采用前台服务下载, 可以提高下载任务的存活率
     *
     * @return true 前台服务, false 不是
     */
    fun isForeground(): Boolean {
        return false
    }

    /**
     * 获取文件相关的路径，用于下载文件的完整名称（路径+文件名）。
     * 这是下载产生的最终文件Path
     *
     * @param bean 下载的音频实体
     * @return 返回指定文件名称
     */
    fun getFilePath(bean: DownloadAudioBean): String? {
        return null
    }

    /**
     * 处理下载通知事件(主要是下载进度通知栏事件)
     *
     * @param context     上下文
     * @param requestCode 请求码
     * @param intent      intent
     */
    fun onActionReceived(context: Context, requestCode: Int, intent: Intent) {
    }

    /**
     * The default of 0 means no delay.
     */
    fun getDelayMillis(): Long {
        return 0
    }

    /**
     * Result and progress notifications use different fixed IDs, 10002 and 10001. Android replaces
     * a notification posted with the same ID, so overrides must keep them distinct.
     */
    val notificationId: Int
        /**
         * 获取下载结果通知ID
         *
         * @return 通知ID
         */
        get() = 10002

    val progressNotificationId: Int
        /**
         * 获取下载中通知ID(通知栏进度)
         *
         * @return 通知ID
         */
        get() = 10001
}
