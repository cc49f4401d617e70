/*
 * Runs an item through the interceptors configured in PlayerEnv, one after another, before
 * reporting the final result to a PlayCallback. A null item fails at once with code -1. Otherwise
 * a fresh InterceptorChain is made for each request, so its position is never shared.
 */
package app.player;

import app.playerapi.Interceptor2;
import app.playerapi.PlayCallback;
import app.playerapi.PlayInterceptor;
import app.playerconfig.PlayerEnv;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

import java.util.List;

class DefaultPlayInterceptor implements PlayInterceptor {

    @Override
    public <T> void intercept(MusicItem<T> musicItem, PlayCallback callback) {
        if (musicItem == null) {
            callback.onError(-1, "DefaultPlayInterceptor interceptor方法中musicItem为null");
            return;
        }

        new InterceptorChain(callback).intercept(musicItem, null);
    }

    /**
     * Each interceptor receives the chain as its callback. Success advances index and hands the
     * returned item to the next interceptor, while an error or retry goes straight to the outer
     * callback. With two interceptors, success from the first moves index to 1, and success from
     * the second moves it to 2 and reaches callback.onSuccess.
     */
    private static class InterceptorChain implements Interceptor2, PlayCallback {
        private int index = 0;
        private PlayCallback callback;

        public InterceptorChain(PlayCallback callback) {
            this.callback = callback;
        }

        @Override
        public <T> void intercept(MusicItem<T> musicItem, PlayCallback playCallback) {
            // The list is read again at every step, and the playCallback argument is not used;
            // results go to the constructor's callback.
            List<Interceptor2> interceptors = PlayerEnv.getInstance().getInterceptors();
            if (interceptors == null || interceptors.isEmpty()) {
                callback.onSuccess(musicItem);
            } else {
                interceptors.get(index).intercept(musicItem, this);
            }
        }

        @Override
        public void onSuccess(MusicItem item) {
            List<Interceptor2> interceptors = PlayerEnv.getInstance().getInterceptors();
            index++;
            if (index < interceptors.size()) {
                interceptors.get(index).intercept(item, this);
            } else {
                callback.onSuccess(item);
            }
        }

        @Override
        public void onError(int code, String msg) {
            callback.onError(code, msg);
        }

        @Override
        public void onRetry(MusicItem item) {
            callback.onRetry(item);
        }
    }
}
