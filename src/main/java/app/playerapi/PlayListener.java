package app.playerapi;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

public interface PlayListener {

    /**
     * @return above 0 retries, 0 gives up with an error, -1 stops and reports onPlayFailed
     */
    int onResolveUrl(int index, MusicItem item);

    void onPlayFailed(MusicItem item);

    void onPlayStart(MusicItem item);
}
