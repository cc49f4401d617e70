/*
 * Gates each play request on the consecutive-chapter counter. While under the limit, it counts the
 * item and lets it play. Once 50 plays have been counted, it resets the counter and stops, so the
 * 51st item is stopped.
 */
package dalsanex.ixrovik.elder.mediaplayer

import dalsanex.ixrovik.mediaplayer.base.MusicItem
import app.playerapi.Interceptor2
import app.playerapi.PlayCallback

class ContinuePlayInterceptor: Interceptor2 {
    override fun <T : Any?> intercept(musicItem: MusicItem<T>, callback: PlayCallback) {
        if (ContinuePlayCounter.isLimitReached()) {
            ContinuePlayCounter.reset()
            callback.onStop(musicItem)
        } else {
            ContinuePlayCounter.increase()
            callback.onSuccess(musicItem)
        }
    }
}
