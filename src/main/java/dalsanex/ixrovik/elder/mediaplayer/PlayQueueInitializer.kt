package dalsanex.ixrovik.elder.mediaplayer

import c8.n_2
import c8.o_2
import l8.a_2
import app.playerapi.PlayerController
import app.playerapi.SessionListener

class PlayQueueInitializer : SessionListener {

    override fun onSessionChanged(playerController: PlayerController) {
        // Queue recovery runs on every controller-ready callback, wrapped in a stream rather than
        // called directly.
        n_2.h<Any> {
            initPlayQueue(playerController, it)
        }.R(a_2.c())
            .L()
    }

    private fun initPlayQueue(controller: PlayerController, emitter: o_2<in Any>) {
        PlayQueueHelp.recoverPlayQueue(controller)
    }
}
