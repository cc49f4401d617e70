package app.playerapi;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

import java.util.List;

/**
 * Loads the page before or after the queue when the player runs past its first or last item.
 */
public interface PlaylistLoader {

    void loadNext(MusicItem<?> currentMusicItem, PlaylistLoadCallback callback);

    void loadPrevious(MusicItem<?> currentMusicItem, PlaylistLoadCallback callback);

    int getParentType(MusicItem<?> item);

    interface PlaylistLoadCallback {

        void onNextPage(List<MusicItem<?>> items);

        void onPreviousPage(List<MusicItem<?>> items);

        void onError(String msg);
    }
}
