package app.playerapi;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

/**
 * Result of one interceptor step: go on with the item, fail, or retry it.
 */
public interface PlayCallback {

    void onSuccess(MusicItem item);

    void onError(int code, String msg);

    void onRetry(MusicItem item);

    /**
     * Stops the item without an error of its own: code -2 is what the binder treats as a stopped
     * auto-advance.
     */
    default void onStop(MusicItem item) {
        onError(-2, "stop");
    }
}
