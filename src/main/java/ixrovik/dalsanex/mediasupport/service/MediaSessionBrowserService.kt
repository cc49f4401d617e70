/*
 * Browser service built on the shared MediaSessionManager session. On creation it builds the
 * session if needed and publishes that session's token. Clients get an empty root only while a
 * token exists, and media button intents passed to onStartCommand are handed to that session.
 */
package ixrovik.dalsanex.mediasupport.service

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import ixrovik.dalsanex.mediasupport.MediaSessionManager

/**
 * 媒体会话浏览服务，继承自[MediaBrowserServiceCompat]。
 * 用于处理媒体浏览请求，并管理媒体会话的生命周期。
 */
class MediaSessionBrowserService: MediaBrowserServiceCompat() {

    /**
     * A session is built only when none exists yet and the provider reports active.
     */
    override fun onCreate() {
        super.onCreate()
        val currentProvider = MediaSessionManager.provider
        // Initialization needs both that no session exists yet and that a provider is present and
        // active; otherwise the existing session, or none, is used.
        if (MediaSessionManager.mediaSession == null) {
            currentProvider?.apply {
                if (isActive()) {
                    MediaSessionManager.initialize(this@MediaSessionBrowserService)
                }
            }
        }
        // The token must be set here for clients to bind; with no session it stays null.
        MediaSessionManager.mediaSession?.let {
            sessionToken =  it.sessionToken
        }
    }

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot? {
        // A null root refuses the client, so browsing works only after a session token was
        // published in onCreate.
        return if (sessionToken != null) {
            BrowserRoot("IxroVik_Media_Root_Id", null)
        } else {
            null
        }
    }

    override fun onLoadChildren(
        parentMediaId: String,
        result: Result<List<MediaBrowserCompat.MediaItem>>
    ) {
        // Only the root id gets a result, an empty list; null for any other id tells the browser
        // the load failed.
        result.sendResult(if (parentMediaId == "IxroVik_Media_Root_Id") emptyList() else null)
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // With no session the intent is ignored, but super.onStartCommand still runs either way.
        MediaSessionManager.mediaSession?.let {
            intent?.run { MediaButtonReceiver.handleIntent(it, this) }
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
