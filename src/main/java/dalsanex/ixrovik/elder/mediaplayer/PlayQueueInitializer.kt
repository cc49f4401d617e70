/*
 * Restores the saved play queue through PlayQueueHelp whenever the player session changes. The
 * work runs on a Schedulers.io() thread, off the thread that delivers the session callback.
 */
package dalsanex.ixrovik.elder.mediaplayer

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import app.playerapi.PlayerController
import app.playerapi.SessionListener

class PlayQueueInitializer : SessionListener {

    override fun onSessionChanged(playerController: PlayerController) {
        Observable.create<Any> {
            initPlayQueue(playerController, it)
        }.subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun initPlayQueue(controller: PlayerController, emitter: ObservableEmitter<in Any>) {
        PlayQueueHelp.recoverPlayQueue(controller)
    }
}
