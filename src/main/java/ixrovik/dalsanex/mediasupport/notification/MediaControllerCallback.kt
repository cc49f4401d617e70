package ixrovik.dalsanex.mediasupport.notification

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.media.notification.PlaybackPoller
import java.lang.ref.WeakReference

/**
 * 媒体控制器回调类
 * 使用弱引用持有回调接口
 * 当播放状态或元数据发生变化时，通知回调者进行更新
 *
 * @constructor 创建媒体控制器回调实例
 * @param updateCallback 播放轮询回调接口
 */
class MediaControllerCallback(updateCallback: PlaybackPoller) : MediaControllerCompat.Callback() {
    // 使用弱引用持有回调接口
    private val callbackRef = WeakReference(updateCallback)

    /**
     * 获取回调接口实例
     * 从弱引用中获取回调接口，可能为空
     */
    private val callback: PlaybackPoller?
        get() = callbackRef.get()

    /**
     * 处理元数据变化事件
     * 当媒体元数据发生变化时调用，触发回调更新
     *
     * @param metadata 新的媒体元数据，可能为null
     * @see onPlaybackStateChanged
     */
    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        // 元数据变化时通知回调更新
        callback?.onPlaybackUpdate()
    }

    /**
     * 处理播放状态变化事件
     * 当播放状态发生变化时调用，触发回调更新
     *
     * @param state 新的播放状态，可能为null
     * @see onMetadataChanged
     */
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        // 播放状态变化时通知回调更新
        callback?.onPlaybackUpdate()
    }
}
