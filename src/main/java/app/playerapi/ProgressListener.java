package app.playerapi;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

public interface ProgressListener {

    /**
     * @param position play position in ms
     */
    void onProgress(MusicItem<?> item, long position);
}
