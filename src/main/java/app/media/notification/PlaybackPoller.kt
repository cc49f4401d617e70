package app.media.notification

/**
 * Told when the media session's playback state or metadata changes.
 */
interface PlaybackPoller {
    fun onPlaybackUpdate()
}
