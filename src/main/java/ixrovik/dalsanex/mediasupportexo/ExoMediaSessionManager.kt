package ixrovik.dalsanex.mediasupportexo

import android.content.Context
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.google.android.exoplayer2.r_2

import f5.b_2

import ixrovik.dalsanex.mediasupport.MediaSessionManager

/**
 * Evaluated once on first use, so a provider set on MediaSessionManager later is never seen; a
 * null result is cached the same way.
 */
private val exoMediaControllerProvider by lazy {
    MediaSessionManager.provider as? MediaLibraryProvider
}

fun MediaSessionManager.getExoMediaControllerOf() = exoMediaControllerProvider

fun getExoMediaController() = MediaSessionManager.getExoMediaControllerOf()

fun MediaSessionManager.initForExo(context: Context, player: r_2) {
    withMediaSession(context) {
        val mediaSessionConnector = b_2(it, ExoPlaybackCallback())
        mediaSessionConnector.w(ExoQueueNavigator(it))
        mediaSessionConnector.v(player, null)
    }
}

/**
 * Each call wires a fresh ExoPlaybackCallback and ExoQueueNavigator onto the session rather than
 * reusing earlier ones.
 */
fun updateForExo(context: Context, player: r_2) = MediaSessionManager.initForExo(context, player)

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
        // Without a current state, publishes STATE_NONE at position 0 and speed 0 rather than the
        // requested state.
        if (playbackState == null) {
            it.setState(PlaybackStateCompat.STATE_NONE, 0, 0F, 0)
            return@updatePlaybackState
        }

        val activeQueueItemId = playbackState.activeQueueItemId
        val bufferedPosition = playbackState.bufferedPosition
        val extras = playbackState.extras
        // Only the state code changes; position, speed, queue item, buffered position and extras
        // are carried over from the current state.
        it.setState(
            state,
            playbackState.position,
            playbackState.playbackSpeed,
            SystemClock.elapsedRealtime()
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
