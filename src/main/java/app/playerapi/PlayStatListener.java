package app.playerapi;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

/**
 * Play statistics: the three reports the server takes, and state events that default to nothing.
 */
public interface PlayStatListener {

    void onPlayUrlReady(MusicItem<?> musicItem, String playUrl, long playCostTime);

    void onPlayError(MusicItem<?> musicItem, Exception e);

    /**
     * @param currentTime seconds played since the last report
     * @param totalTime   play position in seconds
     */
    void onPlayProgress(MusicItem<?> musicItem, long currentTime, long totalTime, String playUrl);

    default void onPrepare(MusicItem<?> musicItem) {
    }

    default void onBuffering(MusicItem<?> musicItem, int percent) {
    }

    default void onStateChanged(MusicItem<?> musicItem, int state) {
    }

    default void onProgressChanged(MusicItem<?> musicItem, long progress, float bufferedPercent) {
    }

    default void onComplete(MusicItem<?> musicItem) {
    }
}
