/*
 * Fills a NotificationCompat.Builder for a media notification from a MediaSessionCompat's current
 * metadata. An optional NotificationProvider, set through setProvider, supplies the color, action
 * buttons, cancel intent and content intent. applyMediaStyle does the full setup, including the
 * MediaStyle, while applyMetadata only refreshes the icon, title, text, large icon and session
 * activity. The provider is kept in one object-wide field, so every caller shares the one set
 * last; with none set, only the metadata, visibility and style steps take effect.
 */
package app.media.notification

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import ixrovik.dalsanex.mediasupport.MediaResourceIds

/**
 * 多媒体辅助
 *
 *
 *
 */
object MediaNotificationHelper {
    private var wasShowingActions = false
    /**
     * Null until setProvider is called; while it is null, every provider-dependent step below does
     * nothing.
     */
    private var notificationProvider: NotificationProvider? = null

    private fun setEmptyContent(builder: NotificationCompat.Builder) {
        builder.setContentTitle("暂无内容")
        builder.setContentText(" ")
    }

    /**
     * 应用媒体样式
     */
    fun applyMediaStyle(
        context: Context,
        builder: NotificationCompat.Builder,
        mediaSession: MediaSessionCompat?
    ): Boolean {
        builder.setSmallIcon(MediaResourceIds.NOTIFICATION_ICON)
        val description = mediaSession?.controller?.metadata?.description
        // An empty title falls back to the placeholder even when other metadata is present.
        if (description == null || TextUtils.isEmpty(description.title)) {
            setEmptyContent(builder)
        } else {
            builder.setContentTitle(description.title)
            builder.setContentText(description.description)
            builder.setLargeIcon(description.iconBitmap)
            // The session activity is only the default content intent; a content intent from the
            // provider, set further down, replaces it.
            builder.setContentIntent(mediaSession?.controller?.sessionActivity)
        }
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        val color = notificationProvider?.getColor(context)
        if (color != null) {
            builder.setColor(color)
        }

        //最多构建5个按钮
        val actions =
            notificationProvider?.getActions(context)?.take(5)
        // Indices are requested only when at least one action is left after take(5). For example,
        // 7 provider actions give 5 added buttons, and the indices then refer to positions among
        // those 5.
        var showActionCompactIndex =
            if (actions?.isNotEmpty() == true) {
                notificationProvider?.getCompactActionIndices()
            } else {
                null
            }
        if (notificationProvider != null && actions != null) {
            actions.forEach {
                builder.addAction(it)
            }
        }
        if (showActionCompactIndex == null) {
            // Null indices, or no actions, remove every action on the builder, including any added
            // before this call.
            builder.clearActions()
        }
        builder
            .setProgress(
                0,
                0,
                false
            ) // 重置进度
            .setAllowSystemGeneratedContextualActions(
                false
            ) // 禁用智能操作
            .setOnlyAlertOnce(
                true
            ) // 只提醒一次
        // 构建样式
        // 取消意图
        val cancelIntent = notificationProvider?.getCancelIntent(context)
        val mediaStyle =
            MediaStyle().setMediaSession(mediaSession?.sessionToken)
        if (showActionCompactIndex != null) {
            mediaStyle.setShowActionsInCompactView(
                *showActionCompactIndex
            )
        }
        // The cancel button is shown exactly when the provider returns a cancel intent.
        builder.setStyle(
            mediaStyle
                .setShowCancelButton(cancelIntent != null) // 有取消意图时显示取消按钮
                .setCancelButtonIntent(cancelIntent)
        )

        // 设置点击内容的意图
        val contentIntent = notificationProvider?.getContentIntent(context)
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent)
        }
        wasShowingActions = (showActionCompactIndex != null)
        return true
    }

    /**
     * 仅更新元数据
     */
    fun applyMetadata(
        context: Context,
        builder: NotificationCompat.Builder,
        mediaSession: MediaSessionCompat?
    ) {
        builder.setSmallIcon(MediaResourceIds.NOTIFICATION_ICON)
        val description = mediaSession?.controller?.metadata?.description
        if (description == null || TextUtils.isEmpty(description.title)) {
            setEmptyContent(builder)
        } else {
            builder.setContentTitle(description.title)
            builder.setContentText(description.description)
            builder.setLargeIcon(description.iconBitmap)
            builder.setContentIntent(mediaSession?.controller?.sessionActivity)
        }
    }

    /**
     * 设置自定义通知提供者
     */
    fun setProvider(provider: NotificationProvider?) {
        // Replaces the shared provider. Passing null turns off the color, actions and provider
        // intents for later applyMediaStyle calls.
        notificationProvider = provider
    }


}
