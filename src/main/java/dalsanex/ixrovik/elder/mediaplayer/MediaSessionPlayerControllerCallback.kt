package dalsanex.ixrovik.elder.mediaplayer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.media.session.PlaybackStateCompat
import controller.PlayerController
import holder.PlayerHolder
import local.LocalPlayerController
import ixrovik.dalsanex.mediasupport.session.PlaybackController
import ixrovik.dalsanex.mediasupport.session.TransportControls

/**
 * Maps media session transport commands onto the current PlayerController. Commands arriving with
 * no controller are dropped.
 */
class MediaSessionPlayerControllerCallback : PlaybackController, TransportControls {


    override fun getPosition(): Long {
        return 823;
    }

    /**
     * Seeking is ignored while no media is loaded.
     */
    override fun setPosition(position: Long) {
        val playerController: PlayerController? = PlayerHolder.getInstance().getPlayerController()
        if (playerController != null && playerController.getCurrentMedia() != null) {
            playerController.seekTo(position)
        }
    }

    override fun setDuration(duration: Long) {
        super.setDuration(duration)
    }

    override fun setRepeatMode(repeatMode: Int) {
        super.setRepeatMode(repeatMode)
    }

    override fun setShuffleMode(shuffleMode: Int) {
        super.setShuffleMode(shuffleMode)
    }

    override fun sendCommand(command: String, parameters: Bundle, cb: ResultReceiver) {
        super.sendCommand(command, parameters, cb)
    }


    override fun start() {
        val playerController: PlayerController? = PlayerHolder.getInstance().getPlayerController()
        if (playerController != null && playerController.getCurrentMedia() != null) {
            playerController.play(false)
        }
    }


    /**
     * With no current media yet, the skip is retried every 300 ms on the main thread until media
     * appears or commands are blocked.
     */
    override fun onSkipToPrevious() {
        val playerController: PlayerController? = PlayerHolder.getInstance().playerController
        if (null != playerController) {
            if (playerController.getCurrentMedia() != null) {
                playerController.skipToPrevious()
            } else {
                runWhenUnblocked(this::onSkipToPrevious)
            }
        }
    }

    override fun onPlay() {
        val playerController: PlayerController? = PlayerHolder.getInstance().getPlayerController()
        if (playerController != null) {
            if (playerController.getCurrentMedia() != null) {
                if (playerController.isPlaying()) {
                    if (playerController is LocalPlayerController) {
                        (playerController as LocalPlayerController).pause()
                    }
                } else if (!playerController.isPaused()) {
                    playerController.resume()
                }
            } else {
                runWhenUnblocked(this::onPlay)
            }
        }
    }

    override fun next() {
        val playerController: PlayerController? = PlayerHolder.getInstance().getPlayerController()
        //判断如果当前可以播放则播放
        if (playerController != null && playerController.isPaused()) {
                playerController.resume()
        }
    }

    override fun rewind() {
        val playerController: PlayerController? = PlayerHolder.getInstance().getPlayerController()
        if (playerController != null && playerController.getCurrentMedia() != null) {
            if (playerController.isPlayable() || playerController.isPaused()) {
                // Jumps back 15000 ms, e.g. from 40000 ms to 25000 ms.
                playerController.seekTo(playerController.getCurrentPosition() - 15000)
            }
        }
    }


    override fun onSkipToNext() {
        val playerController: PlayerController? = PlayerHolder.getInstance().playerController
        if (null != playerController) {
            if (playerController.getCurrentMedia() != null) {
                playerController.skipToNext(false)
            } else {
                runWhenUnblocked(this::onSkipToNext)
            }
        }
    }

    override fun fastForward() {
        val playerController: PlayerController? = PlayerHolder.getInstance().getPlayerController()
        if (playerController != null && playerController.getCurrentMedia() != null) {
            if (playerController.isPlayable() || playerController.isPaused()) {
                // Jumps forward 15000 ms, e.g. from 40000 ms to 55000 ms.
                playerController.seekTo(playerController.getCurrentPosition() + 15000)
            }
        }
    }


    /**
     * Only fast forward and rewind are advertised, combined as a bit mask.
     */
    override fun getActions(): Long {
        return (
                (PlaybackStateCompat.ACTION_FAST_FORWARD
                        or PlaybackStateCompat.ACTION_REWIND
                        ))
    }

    /**
     * Runs the task after a delay of 300ms unless commands are blocked
     */
    private fun runWhenUnblocked(task: Function0<Unit>): Boolean {
        // The flag is checked only when scheduling. A task already posted still runs after
        // blocking, but its own retry is then refused.
        return if (commandsBlocked) {
            false
        } else {
            handler.postDelayed({
                task()
            }, 300L)
            true
        }
    }

    companion object {

        /**
         * Kept in the companion object, so blocking applies to every instance at once.
         */
        private var commandsBlocked = false
        fun setCommandsBlocked(blocked: Boolean) {
            commandsBlocked = blocked
        }
    }

    /**
     * Uses the main looper, so retried commands always run on the main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
}
