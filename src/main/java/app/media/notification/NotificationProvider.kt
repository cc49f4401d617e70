package app.media.notification

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * 通知提供者接口
 */
interface NotificationProvider {
    /**
     * 获取通知颜色
     * @return 颜色值
     */
    fun getColor(context: Context): Int? {
        return null
    }

    /**
     * 获取通知按钮列表
     * @return 操作按钮数组
     */
    fun getActions(context: Context): Array<NotificationCompat.Action>?

    /**
     * 获取紧凑模式按钮索引
     * @return 索引数组
     */
    fun getCompactActionIndices(): IntArray?

    /**
     * 获取取消通知意图
     * @return PendingIntent
     */
    fun getCancelIntent(context: Context): PendingIntent?

    /**
     * 获取内容点击意图
     * @return PendingIntent
     */
    fun getContentIntent(context: Context): PendingIntent? {
        return null
    }
}
