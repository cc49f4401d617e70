/*
 * Relays queue changes and progress to the PlaylistListener and ProgressListener that PlayerEnv
 * returns at construction, so listeners set later are not seen. A missing listener turns its call
 * into a no-op.
 */
package app.player;

import app.playerapi.PlaylistListener;
import app.playerapi.ProgressListener;
import app.playerconfig.PlayerEnv;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

import java.util.List;

class PlaylistNotifier {
    private PlaylistListener listListener;
    private ProgressListener progressListener;

    public PlaylistNotifier() {
        this.listListener = PlayerEnv.getInstance().getPlaylistListener();
        this.progressListener = PlayerEnv.getInstance().getProgressListener();
    }

    public void notifyListChanged(List<MusicItem<?>> items) {
        if (listListener != null) {
            listListener.onListChanged(items);
        }
    }

    public void notifyProgress(MusicItem<?> item, long time) {
        // A null item is never reported as progress, which covers ticks while nothing is selected.
        if (progressListener != null && item != null) {
            progressListener.onProgress(item, time);
        }
    }
}
