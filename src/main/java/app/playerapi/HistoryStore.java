package app.playerapi;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

/**
 * Told when an item has played to its end, and cleared when playback stops.
 */
public interface HistoryStore {

    void record(MusicItem<?> item);

    void clear();
}
