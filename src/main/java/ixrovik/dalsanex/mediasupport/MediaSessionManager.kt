/*
 * Holds the single process-wide MediaSessionCompat and the MediaSessionHost that configures it.
 * initialize reads the host's componentName and sessionActivity only when it creates the session,
 * so setProvider must run first to affect them. withMediaSession creates the session lazily and
 * hands it to the caller's block. updatePlaybackState starts each new state from actionMask and
 * lets the caller fill in the rest. releaseSession clears the field, so the next withMediaSession
 * builds a fresh session.
 */
package ixrovik.dalsanex.mediasupport

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import ixrovik.dalsanex.mediasupport.session.MediaSessionHost
import ixrovik.dalsanex.mediasupport.utils.logDebugIf

object MediaSessionManager {
    /**
     * Read from the provider at each use, so a provider set later is picked up.
     */
    private val playerControllerLazy get() = provider?.playbackController
    /**
     * Like the getter above, it returns the host's resourceIds on each read, or null without a
     * host.
     */
    private val playerControllerExLazy get() = provider?.resourceIds

    /**
     * 由 provider 提供的播放控制器, 可能为 null
     */
    val playerController
        get() = playerControllerLazy

    /**
     * 由 provider 提供的扩展控制器, 可能为 null
     */
    val playerControllerEx
        get() = playerControllerExLazy

    /**
     * 获取要暴露的控制按钮
     */
    private val actionMask: Long
        get() {
            // Each controller adds only the bits inside its own fixed mask; with no host both are
            // null, the mask stays 0 and no actions are advertised.
            var mask = 0L
            if (playerController != null) {
                mask = mask or (playerController!!.getSupportedActions() and 0x1337L)
            }
            if (playerControllerEx != null) {
                mask = mask or (playerControllerEx!!.getActions() and 0x240048L)
            }
            return mask
        }
    /**
     * Only initialize and releaseSession change it.
     */
    var mediaSession: MediaSessionCompat? = null
        private set
    private var sessionProvider: MediaSessionHost? = null
    val provider: MediaSessionHost?
        get() = sessionProvider

    private fun createMediaButtonPendingIntent(context: Context, componentName: ComponentName): PendingIntent {
        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        mediaButtonIntent.component = componentName
        // Request code 0 with the same component gives the same broadcast target on every call.
        return PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0)
    }

    fun releaseSession() {
        // The callback is cleared and the session deactivated before release; with no session,
        // only the field is nulled.
        mediaSession?.let { mediaSession ->
            mediaSession.setCallback(null)
            mediaSession.isActive = false
            mediaSession.release()
        }
        mediaSession = null
    }

    fun setProvider(provider: MediaSessionHost) {
        this.sessionProvider = provider
    }

    fun setActive(active: Boolean) {
        // Does nothing before initialize has run.
        mediaSession?.isActive = active
    }

    /**
     * 设置点击媒体会话时打开的 Activity
     */
    fun setSessionActivity(context: Context, sessionActivity: Class<out Activity?>) {
        // Ignored until a session exists, and initialize calls it after creating one; NEW_TASK is
        // needed because the context may not be an Activity.
        mediaSession?.setSessionActivity(PendingIntent.getActivity(context,
            0,
            Intent(context, sessionActivity).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            },
            PendingIntent.FLAG_UPDATE_CURRENT))
    }

    fun updatePlaybackState(config: (PlaybackStateCompat.Builder) -> Unit) {
        // Ignored without a session; config may call setActions again to replace the mask.
        mediaSession?.let { mediaSession ->
            val builder = PlaybackStateCompat.Builder()
                .setActions(actionMask)
            config(builder)
            mediaSession.setPlaybackState(builder.build())
        }
    }

    /**
     * 安全获取 [mediaSession] 的包装器
     */
    fun withMediaSession(context: Context, block: ((MediaSessionCompat) -> Unit)?) {
        if (mediaSession == null) {
            // This check is unlocked, but initialize re-checks under its lock.
            initialize(context)
        }
        mediaSession?.let {
            // A null block still creates the session.
            block?.invoke(it)
        }
    }

    /**
     * 请不要显式调用这个函数
     * 应该使用 [withMediaSession] 为获取实例
     */
    @Synchronized
    fun initialize(context: Context) {
        // A repeat call only logs and returns, keeping the existing session.
        if (mediaSession != null) {
            // prevent repeat call
            logDebugIf("Cannot initialize MediaSession repeatedly", "MediaSessionManager")
            return
        }
        val componentName = provider?.componentName
        // With a host component, the session uses the application context and a media-button
        // broadcast; otherwise it uses the given context.
        mediaSession = if (componentName != null) {
            MediaSessionCompat(
                context.applicationContext,
                "IxroVik_Media_Session",
                componentName,
                createMediaButtonPendingIntent(context.applicationContext, componentName))
        } else {
            MediaSessionCompat(context, "IxroVik_Media_Session")
        }
        provider?.sessionActivity?.let {
            setSessionActivity(context, it)
        }
        mediaSession?.apply {
            // Starts at STATE_NONE with no actions, position 0 and speed 0 until
            // updatePlaybackState runs.
            setPlaybackState(PlaybackStateCompat.Builder()
                .setActions(0)
                .setState(PlaybackStateCompat.STATE_NONE, 0, 0f, 0)
                .build())
        }
    }
}
