package ixrovik.dalsanex.mediasupportexo

import android.content.Context
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.google.android.exoplayer2.Player

import ixrovik.dalsanex.mediasupport.MediaSessionManager
import ixrovik.dalsanex.mediasupport.session.DefaultInitMediaSessionCallback

/**
 * Evaluated once on first use, so a provider set on MediaSessionManager later is never seen; a
 * null result is cached the same way.
 */
private val exoMediaControllerProvider by lazy {
    MediaSessionManager.provider as? MediaLibraryProvider
}

fun MediaSessionManager.getExoMediaControllerOf() = exoMediaControllerProvider

fun getExoMediaController() = MediaSessionManager.getExoMediaControllerOf()

fun MediaSessionManager.initForExo(context: Context, player: Player) {
    // The session's callback hands transport commands to the provider's controllers; the
    // player's states reach the session through NotificationUpdater.
    withMediaSession(context, DefaultInitMediaSessionCallback())
}

/**
 * Each call sets a fresh callback on the session rather than reusing an earlier one.
 */
fun updateForExo(context: Context, player: Player) = MediaSessionManager.initForExo(context, player)

fun MediaSessionManager.updateMediaSessionMetadata(
    fullMetadata: Boolean = true,
    block: (metadata: MediaMetadataCompat.Builder) -> Boolean
) {
    // Does nothing when the provider is missing or is not a MediaLibraryProvider.
    val media = provider as? MediaLibraryProvider ?: return

    val metadata = MediaMetadataCompat.Builder()
    media.fillMetadata(metadata, fullMetadata)
    // Only publish the metadata when the block accepts it
    if (block(metadata)) {
        mediaSession?.setMetadata(metadata.build())
    }
}

fun MediaSessionManager.updateMediaSessionPlaybackStateForExo(state: Int) {
    updatePlaybackState {
        val playbackState = mediaSession?.controller?.playbackState
        // Without a current state, publishes the requested state at position 0 and speed 0.
        if (playbackState == null) {
            it.setState(state, 0, 0F, 0)
            return@updatePlaybackState
        }

        val activeQueueItemId = playbackState.activeQueueItemId
        val bufferedPosition = playbackState.bufferedPosition
        val extras = playbackState.extras
        // Only the state code changes; speed, queue item, buffered position and extras are carried
        // over from the current state, and the position is advanced to now while playing.
        val now = SystemClock.elapsedRealtime()
        val position = if (playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
            playbackState.position +
                ((now - playbackState.lastPositionUpdateTime) * playbackState.playbackSpeed).toLong()
        } else {
            playbackState.position
        }
        it.setState(
            state,
            position,
            playbackState.playbackSpeed,
            now
        )
        it.setActiveQueueItemId(activeQueueItemId)
        it.setBufferedPosition(bufferedPosition)
        it.setExtras(extras)
    }
}

fun updateMediaSessionMetadataFromProvide(fullMetadata: Boolean) {
    MediaSessionManager.updateMediaSessionMetadata(fullMetadata) {
        // Always accepts, so metadata is published whenever the provider qualifies.
        true
    }
}

fun updatePlaybackState(state: Int) = MediaSessionManager.updateMediaSessionPlaybackStateForExo(state)
