/*
 * Bridges media session transport commands to the app's player, which is looked up from
 * PlayerHolder on every call. Seek, start and skip commands act only when a controller with a
 * current item exists. When there is a controller but no item, onPlay and the two skip commands
 * retry themselves after 300 ms. They keep retrying until an item appears, the controller is gone,
 * or commands are blocked. The blocked flag lives in the companion object, so setCommandsBlocked
 * affects every instance, and retries run on a main-thread handler.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.media.session.PlaybackStateCompat
import app.playerapi.PlayerController
import app.playerconfig.PlayerHolder
import ixrovik.dalsanex.mediasupport.session.PlaybackController
import ixrovik.dalsanex.mediasupport.session.TransportControls

class MediaSessionPlayerControllerCallback : PlaybackController, TransportControls {


    /**
     * Returns a fixed action mask, while getActions below reports only fast forward and rewind.
     */
    override fun getSupportedActions(): Long {
        return 823;
    }

    override fun setPosition(position: Long) {
        val playerController: PlayerController? = PlayerHolder.getInstance().getController()
        if (playerController != null && playerController.currentItem != null) {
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
        val playerController: PlayerController? = PlayerHolder.getInstance().getController()
        if (playerController != null && playerController.currentItem != null) {
            // changePlayState(1) is the same call that resume and onPlay use when they are not
            // pausing.
            playerController.changePlayState(1)
        }
    }


    override fun onSkipToPrevious() {
        val playerController: PlayerController? = PlayerHolder.getInstance().controller
        if (null != playerController) {
            if (playerController.currentItem != null) {
                playerController.playPrevious()
            } else {
                runWhenUnblocked(this::onSkipToPrevious)
            }
        }
    }

    override fun onPlay() {
        val playerController: PlayerController? = PlayerHolder.getInstance().getController()
        if (playerController != null) {
            if (playerController.currentItem != null) {
                // This acts as a toggle: it pauses while playing and otherwise calls
                // changePlayState(1).
                if (playerController.isPlaying()) {
                    playerController.pause()
                } else {
                    playerController.changePlayState(1)
                }
            } else {
                runWhenUnblocked(this::onPlay)
            }
        }
    }

    override fun next() {
        val playerController: PlayerController? = PlayerHolder.getInstance().getController()
        //判断如果当前可以播放则播放
        if (playerController != null && playerController.isStopped()) {
                playerController.changePlayState(1)
        }
    }

    override fun rewind() {
        val playerController: PlayerController? = PlayerHolder.getInstance().getController()
        if (playerController != null && playerController.currentItem != null) {
            if (playerController.isPlayable() || playerController.isStopped()) {
                // Steps back 15000 from the current position, and a result below zero is passed to
                // seekTo unchanged.
                playerController.seekTo(playerController.getCurrentPosition() - 15000)
            }
        }
    }


    override fun onSkipToNext() {
        val playerController: PlayerController? = PlayerHolder.getInstance().controller
        if (null != playerController) {
            if (playerController.currentItem != null) {
                playerController.playNext(false)
            } else {
                runWhenUnblocked(this::onSkipToNext)
            }
        }
    }

    override fun pause() {
        // pause, resume and stop skip the currentItem check and do nothing when there is no
        // controller.
        PlayerHolder.getInstance().getController()?.pause()
    }

    override fun resume() {
        PlayerHolder.getInstance().getController()?.changePlayState(1)
    }

    override fun stop() {
        PlayerHolder.getInstance().getController()?.stop(false)
    }

    override fun fastForward() {
        val playerController: PlayerController? = PlayerHolder.getInstance().getController()
        if (playerController != null && playerController.currentItem != null) {
            if (playerController.isPlayable() || playerController.isStopped()) {
                playerController.seekTo(playerController.getCurrentPosition() + 15000)
            }
        }
    }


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
        // While commands are blocked, the task is dropped rather than queued and false is
        // returned; every caller ignores the result.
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
         * Shared by all instances; once it is set, retries already posted still run once but stop
         * rescheduling themselves.
         */
        private var commandsBlocked = false
        fun setCommandsBlocked(blocked: Boolean) {
            commandsBlocked = blocked
        }
    }

    /**
     * Uses the main looper, so delayed retries run on the main thread whichever thread queued
     * them.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
}
