/*
 * Passes the session and a queue size cap, 10 by default, to e_2 and answers its callbacks from
 * MediaSessionManager's controllers: resume, stop, duration and the action mask through the player
 * controller, with the extended controller's actions added, and queue descriptions by index from
 * the provider.
 */
package ixrovik.dalsanex.mediasupportexo

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat

import com.google.android.exoplayer2.r_2

import f5.e_2

import ixrovik.dalsanex.mediasupport.MediaSessionManager

class ExoQueueNavigator(
    mediaSession: MediaSessionCompat,
    maxQueueSize: Int = 10
) : e_2(mediaSession, maxQueueSize) {
    override fun r(player: r_2) {
        MediaSessionManager.getPlayerController()?.resume()
    }

    override fun b(player: r_2) {
        MediaSessionManager.getPlayerController()?.stop()
    }

    // Combined actions of both controllers; none without a player controller
    override fun w(player: r_2): Long {
        var actions = MediaSessionManager.getPlayerController()?.actions ?: return 0
        actions =
            actions or (MediaSessionManager.getPlayerControllerEx()?.actions ?: 0L)
        return actions
    }

    override fun e(player: r_2, duration: Long) {
        MediaSessionManager.getPlayerController()?.duration = duration
    }

    /**
     * Null when the cached provider cast failed or getDescription2 has nothing for that index.
     */
    override fun D(index: Int): MediaDescriptionCompat? {
        MediaSessionManager.getExoMediaControllerOf()?.getDescription2(index)?.let {
            return it
        }

        return null
    }
}
