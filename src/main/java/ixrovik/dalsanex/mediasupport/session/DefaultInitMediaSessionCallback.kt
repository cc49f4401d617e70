/*
 * Acts as a function applied to a new MediaSessionCompat. Invoking it runs configureSession, which
 * sets the media button and transport control flags, installs the inner callback on a handler,
 * resets the shared playback state through MediaSessionManager, and then calls the
 * onSessionConfigured hook. The inner callback routes supported control events to
 * MediaSessionManager.playerController or playerControllerEx, but only after a mask check against
 * the actions those controllers report. Queue editing, prepare, play-from, custom command and
 * rating events are accepted and do nothing. Subclasses can override the open factory, reset and
 * hook methods to change the callback, the handler thread or the initial state.
 */
package ixrovik.dalsanex.mediasupport.session

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import ixrovik.dalsanex.mediasupport.MediaSessionManager

/**
 * 默认的媒体会话初始化回调类
 * 负责配置和管理MediaSession的基本功能
 *
 * 该类实现了以下功能:
 * - 媒体会话的基本配置
 * - 默认的播放控制回调处理
 * - 播放状态的默认设置
 */
open class DefaultInitMediaSessionCallback : (MediaSessionCompat) -> Unit {

    /**
     * 默认的媒体会话回调实现
     * 处理各种媒体控制事件
     */
    inner class DefaultMediaSessionCallback : MediaSessionCompat.Callback() {
        /**
         * 处理添加队列项事件
         * @param description 媒体描述
         */
        override fun onAddQueueItem(description: MediaDescriptionCompat?) {
        }

        /**
         * 处理在指定位置添加队列项事件
         * @param description 媒体描述
         * @param index 添加位置
         */
        override fun onAddQueueItem(description: MediaDescriptionCompat?, index: Int) {
        }

        /**
         * 处理自定义命令
         * @param command 命令字符串
         * @param extras 额外参数
         * @param cb 结果接收器
         */
        override fun onCommand(
            command: String?,
            extras: Bundle?,
            cb: ResultReceiver?
        ) {
        }

        /**
         * 处理自定义动作
         * @param action 动作名称
         * @param extras 额外参数
         */
        override fun onCustomAction(action: String, extras: Bundle?) {
        }

        /**
         * 处理快进事件
         */
        override fun onFastForward() {
            // Transport events go to playerControllerEx and are checked against its getActions();
            // if there is no such controller, the check fails and the event is dropped.
            if (isTransportControlEnabled(PlaybackStateCompat.ACTION_FAST_FORWARD)) {
                MediaSessionManager.playerControllerEx?.run {
                    fastForward()
                }
            }
        }

        /**
         * 处理暂停事件
         */
        override fun onPause() {
            // Playback events go to playerController; the guard drops the request when the
            // controller is missing or does not report ACTION_PAUSE among its supported actions.
            if (isPlaybackActionEnabled(PlaybackStateCompat.ACTION_PAUSE)) {
                MediaSessionManager.playerController?.run {
                    pause()
                }
            }
        }

        /**
         * 处理播放事件
         */
        override fun onPlay() {
            // Same guard pattern as onPause, keyed on ACTION_PLAY.
            if (isPlaybackActionEnabled(PlaybackStateCompat.ACTION_PLAY)) {
                MediaSessionManager.playerController?.run {
                    onPlay()
                }
            }
        }

        /**
         * 处理从媒体ID播放事件
         * @param mediaId 媒体ID
         * @param extras 额外参数
         */
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
        }

        /**
         * 处理从搜索结果播放事件
         * @param query 搜索查询
         * @param extras 额外参数
         */
        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
        }

        /**
         * 处理从URI播放事件
         * @param uri 媒体URI
         * @param extras 额外参数
         */
        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
        }

        /**
         * 处理准备播放事件
         */
        override fun onPrepare() {
        }

        /**
         * 处理从媒体ID准备播放事件
         * @param mediaId 媒体ID
         * @param extras 额外参数
         */
        override fun onPrepareFromMediaId(mediaId: String?, extras: Bundle?) {
        }

        /**
         * 处理从搜索结果准备播放事件
         * @param query 搜索查询
         * @param extras 额外参数
         */
        override fun onPrepareFromSearch(query: String?, extras: Bundle?) {
        }

        /**
         * 处理从URI准备播放事件
         * @param uri 媒体URI
         * @param extras 额外参数
         */
        override fun onPrepareFromUri(uri: Uri?, extras: Bundle?) {
        }

        /**
         * 处理移除队列项事件
         * @param description 媒体描述
         */
        override fun onRemoveQueueItem(description: MediaDescriptionCompat?) {
        }

        /**
         * 处理在指定位置移除队列项事件
         * @param index 移除位置
         */
        override fun onRemoveQueueItemAt(index: Int) {
        }

        /**
         * 处理快退事件
         */
        override fun onRewind() {
            // Rewind is checked against the transport mask, not the playback mask, and needs
            // playerControllerEx.
            if (isTransportControlEnabled(PlaybackStateCompat.ACTION_REWIND)) {
                MediaSessionManager.playerControllerEx?.run {
                    rewind()
                }
            }
        }

        /**
         * 处理跳转到指定位置事件
         * @param pos 目标位置
         */
        override fun onSeekTo(pos: Long) {
            // The requested position is forwarded unchanged; it is not clamped against any
            // duration here.
            if (isPlaybackActionEnabled(PlaybackStateCompat.ACTION_SEEK_TO)) {
                MediaSessionManager.playerController?.run {
                    setPosition(pos)
                }
            }
        }

        /**
         * 处理设置媒体评级事件
         * @param rating 媒体评级
         */
        override fun onSetRating(rating: RatingCompat) {
        }

        /**
         * 处理设置重复模式事件
         * @param repeatMode 重复模式
         */
        override fun onSetRepeatMode(repeatMode: Int) {
            // repeatMode is passed through exactly as the session delivered it, with no range
            // check.
            if (isTransportControlEnabled(PlaybackStateCompat.ACTION_SET_REPEAT_MODE)) {
                MediaSessionManager.playerControllerEx?.run {
                    setRepeatMode(repeatMode)
                }
            }
        }

        /**
         * 处理设置随机播放模式事件
         * @param shuffleMode 随机播放模式
         */
        override fun onSetShuffleMode(shuffleMode: Int) {
            // shuffleMode is likewise passed through without checks once the transport guard
            // allows it.
            if (isTransportControlEnabled(PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE)) {
                MediaSessionManager.playerControllerEx?.run {
                    setShuffleMode(shuffleMode)
                }
            }
        }

        /**
         * 处理跳转到下一曲事件
         */
        override fun onSkipToNext() {
            // Skip events use the playback mask, so they depend on playerController rather than
            // playerControllerEx.
            if (isPlaybackActionEnabled(PlaybackStateCompat.ACTION_SKIP_TO_NEXT)) {
                MediaSessionManager.playerController?.run {
                    onSkipToNext()
                }
            }
        }

        /**
         * 处理跳转到上一曲事件
         */
        override fun onSkipToPrevious() {
            if (isPlaybackActionEnabled(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)) {
                MediaSessionManager.playerController?.run {
                    onSkipToPrevious()
                }
            }
        }

        /**
         * 处理跳转到指定队列项事件
         * @param id 队列项ID
         */
        override fun onSkipToQueueItem(id: Long) {
            // Like the other playback events, this runs only if ACTION_SKIP_TO_QUEUE_ITEM passes
            // the playback guard.
            if (isPlaybackActionEnabled(PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM)) {
                MediaSessionManager.playerController?.run {
                    setDuration(id)
                }
            }
        }

        /**
         * 处理停止事件
         */
        override fun onStop() {
            // Stop follows the same playback guard, keyed on ACTION_STOP.
            if (isPlaybackActionEnabled(PlaybackStateCompat.ACTION_STOP)) {
                MediaSessionManager.playerController?.run {
                    stop()
                }
            }
        }
    }

    /**
     * 检查播放动作是否启用
     * 0x1337 覆盖停止、暂停、播放、上一曲、下一曲、跳转、播放/暂停与跳到队列项动作
     * @param action 要检查的动作
     * @return 动作是否启用
     */
    protected fun isPlaybackActionEnabled(action: Long): Boolean {
        val controller = MediaSessionManager.playerController
        // True only when the action bit is set both in the controller's supported actions and in
        // the 0x1337 mask. An action the controller reports but the mask omits is rejected, and a
        // null controller gives false.
        return controller != null && (action and (controller.getSupportedActions() and 0x1337L)) != 0L
    }

    /**
     * 检查传输控制是否启用
     * 0x240048 覆盖快退、快进、重复模式与随机播放模式动作
     * @param action 要检查的动作
     * @return 动作是否启用
     */
    protected fun isTransportControlEnabled(action: Long): Boolean {
        val controls = MediaSessionManager.playerControllerEx
        // Same rule as isPlaybackActionEnabled, but it uses playerControllerEx.getActions() and
        // the 0x240048 mask, so playback actions never pass here.
        return controls != null && (action and (controls.getActions() and 0x240048L)) != 0L
    }

    /**
     * 处理会话配置完成事件
     * @param mediaSession 配置好的媒体会话
     */
    open fun onSessionConfigured(mediaSession: MediaSessionCompat) {

    }

    /**
     * 创建媒体会话回调
     * @return 媒体会话回调实例
     */
    open fun createMediaSessionCallback(): DefaultMediaSessionCallback {
        // Called once per configureSession; an override can return its own
        // DefaultMediaSessionCallback subtype.
        return DefaultMediaSessionCallback()
    }

    /**
     * 创建处理器
     * @return 处理器实例
     */
    open fun createHandler(): Handler {
        // Callbacks run on the calling thread's looper, falling back to the main looper when that
        // thread has none.
        return Handler(Looper.myLooper() ?: Looper.getMainLooper())
    }

    /**
     * 配置媒体会话
     * @param mediaSession 要配置的媒体会话
     */
    open fun configureSession(mediaSession: MediaSessionCompat) {
        // These flags opt the session into media button and transport control events, which the
        // callback installed next handles.
        mediaSession.setFlags(
            MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
        )
        mediaSession.setCallback(createMediaSessionCallback(), createHandler())
        // The initial state is reset after the callback is in place, through MediaSessionManager
        // rather than on this session object directly.
        setupPlaybackState(mediaSession)
        // The hook runs last, so overrides see a session with flags, callback and initial state
        // already set.
        onSessionConfigured(mediaSession)
    }

    /**
     * 重置播放状态
     * @param builder 播放状态构建器
     */
    open fun resetPlaybackState(builder: PlaybackStateCompat.Builder) {
        // STATE_NONE with position 0 and speed 0f marks nothing as loaded or advancing.
        builder.setState(
            PlaybackStateCompat.STATE_NONE,
            0L,
            0f
        )
        // UNKNOWN_ID marks that no queue item is active.
        builder.setActiveQueueItemId(MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong())
        builder.setBufferedPosition(0)
    }

    private fun setupPlaybackState(mediaSession: MediaSessionCompat) {
        // The builder comes from MediaSessionManager; overriding resetPlaybackState changes the
        // starting state of every session configured here.
        MediaSessionManager.updatePlaybackState { builder ->
            resetPlaybackState(builder)
        }
    }


    override fun invoke(mediaSession: MediaSessionCompat) {
        // Lets an instance be passed directly wherever a (MediaSessionCompat) -> Unit initializer
        // is expected.
        configureSession(mediaSession)
    }
}
