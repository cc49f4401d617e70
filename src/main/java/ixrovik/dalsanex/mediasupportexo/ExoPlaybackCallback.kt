/*
 * Forwards each callback to a controller that MediaSessionManager looks up anew on every call, so
 * an absent controller turns the call into a no-op and the player argument is never read. Pause,
 * start, position, next and the action mask go to getPlayerController, while rewind, fast-forward,
 * repeat, shuffle and commands go to getPlayerControllerEx.
 */
package ixrovik.dalsanex.mediasupportexo

import android.os.Bundle
import android.os.ResultReceiver

import com.google.android.exoplayer2.r_2

import f5.b_2

import ixrovik.dalsanex.mediasupport.MediaSessionManager

class ExoPlaybackCallback : b_2.e_2 {
    override fun a(player: r_2) {
        MediaSessionManager.getPlayerController()?.pause()
    }

    override fun u(player: r_2) {
        MediaSessionManager.getPlayerController()?.start()
    }

    override fun q(player: r_2) {
        MediaSessionManager.getPlayerControllerEx()?.rewind()
    }

    override fun h(player: r_2) {
        MediaSessionManager.getPlayerControllerEx()?.fastForward()
    }

    override fun C(player: r_2, position: Long) {
        MediaSessionManager.getPlayerController()?.position = position
    }

    override fun s(player: r_2, mode: Int) {
        MediaSessionManager.getPlayerControllerEx()?.setRepeatMode(mode)
    }

    override fun n(player: r_2, mode: Int) {
        MediaSessionManager.getPlayerControllerEx()?.setShuffleMode(mode)
    }

    override fun l(player: r_2) {
        MediaSessionManager.getPlayerController()?.next()
    }

    // Combined actions of both controllers; none without a player controller
    override fun f(player: r_2): Long {
        var actions = MediaSessionManager.getPlayerController()?.actions ?: return 0
        // E.g. masks 0b0110 and 0b1000 give 0b1110, and a missing extended controller adds 0.
        actions =
            actions or (MediaSessionManager.getPlayerControllerEx()?.actions ?: 0L)
        return actions
    }

    override fun v(player: r_2, command: String, extras: Bundle, cb: ResultReceiver) {
        MediaSessionManager.getPlayerControllerEx()?.sendCommand(command, extras, cb)
    }

    /**
     * The provider cast behind getExoMediaControllerOf is made once and cached, so a non-matching
     * provider yields the empty array.
     */
    override fun y(): Array<String> {
        val getCustomAction = MediaSessionManager.getExoMediaControllerOf()?.supportedIds
        if (getCustomAction != null) {
            return getCustomAction
        }
        return arrayOf()
    }
}
