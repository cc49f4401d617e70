/*
 * Forwards the binder's play events to the statistics listener that PlayerEnv holds. Each report
 * is dropped when either the listener or the item is null. State events use the listener's codes:
 * start 3, stop 4, release 1. Switches and play durations both go out as progress with zero
 * buffered percent.
 */
package app.player;

import app.playerapi.PlayStatListener;
import app.playerconfig.PlayerEnv;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

/**
 * Hands the binder's play events to the configured statistics listener.
 */
public class PlayStatsReporter {

    /**
     * Read from PlayerEnv on every call, so a listener set or cleared later applies to the next
     * report.
     */
    private PlayStatListener listener() {
        return PlayerEnv.getInstance().getPlayStatListener();
    }

    void reportSwitch(MusicItem<?> item, long position) {
        PlayStatListener listener = listener();
        if (listener != null && item != null) {
            // The switch position goes out as progress, with buffered percent 0.
            listener.onProgressChanged(item, position, 0f);
        }
    }

    public void reportError(MusicItem<?> item, Exception e) {
        PlayStatListener listener = listener();
        if (listener != null && item != null) {
            listener.onPlayError(item, e);
        }
    }

    void reportStart(MusicItem<?> item, long totalTime, float speed) {
        PlayStatListener listener = listener();
        if (listener != null && item != null) {
            listener.onStateChanged(item, 3);
        }
    }

    /**
     * @param playedSeconds seconds played since playback started
     * @param positionSeconds play position in seconds
     */
    void reportPlayProgress(MusicItem<?> item, long playedSeconds, long positionSeconds, String speed) {
        PlayStatListener listener = listener();
        if (listener != null && item != null) {
            listener.onPlayProgress(item, playedSeconds, positionSeconds, speed);
        }
    }

    void reportStop(MusicItem<?> item) {
        PlayStatListener listener = listener();
        if (listener != null && item != null) {
            listener.onStateChanged(item, 4);
        }
    }

    void reportRelease(MusicItem<?> item, long position) {
        PlayStatListener listener = listener();
        if (listener != null && item != null) {
            listener.onStateChanged(item, 1);
        }
    }

    void reportPlayDuration(MusicItem<?> item, String tag, long seconds) {
        PlayStatListener listener = listener();
        if (listener != null && item != null) {
            // Seconds become ms for onProgressChanged; e.g. 12 s is reported as progress 12000.
            listener.onProgressChanged(item, seconds * 1000, 0f);
        }
    }
}
