/*
 * Stops playback once sleep mode reports that its section is finished, and closes the mode before
 * stopping. Otherwise, the item plays normally.
 */
package dalsanex.ixrovik.elder.mediaplayer

import dalsanex.ixrovik.mediaplayer.base.MusicItem
import app.playerapi.Interceptor2
import app.playerapi.PlayCallback

class SleepModeInterceptor : Interceptor2 {
    override fun <T : Any?> intercept(musicItem: MusicItem<T>, callback: PlayCallback) {
        if (SleepModePlayHelp.isSectionFinished()) {
            SleepModePlayHelp.closeMode()
            callback.onStop(musicItem)
        } else {
            callback.onSuccess(musicItem)
        }
    }
}
