/*
 * Forwards history recording and clearing to the HistoryStore that PlayerEnv returns at
 * construction; when that store is null, both calls do nothing.
 */
package app.player;

import app.playerapi.HistoryStore;
import app.playerconfig.PlayerEnv;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

public class HistoryRecorder {
    private HistoryStore store;

    public HistoryRecorder() {
        this.store = PlayerEnv.getInstance().getHistoryStore();
    }

    public void recordHistory(MusicItem<?> item) {
        if (store != null) {
            store.record(item);
        }
    }

    public void clearHistory() {
        if (store != null) {
            store.clear();
        }
    }
}
