package app.player;

import app.playerapi.PlaylistLoader;
import app.playerconfig.PlayerEnv;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

import java.util.List;

/**
 * At either end of the queue, asks the playlist loader for the page before or after it and plays
 * on there.
 */
class PlayEventReporter {

    private final PlayerBinder binder;

    PlayEventReporter(PlayerBinder binder) {
        this.binder = binder;
    }

    /**
     * Previous at the first item: play the last item of the page before.
     */
    void onRepeatItem(MusicItem<?> item) {
        PlaylistLoader loader = PlayerEnv.getInstance().getPlaylistLoader();
        if (loader == null || item == null) {
            ToastUtil.showToast("已经是第一集", 0);
            return;
        }
        loader.loadPrevious(item, new PlaylistLoader.PlaylistLoadCallback() {
            @Override
            public void onNextPage(List<MusicItem<?>> items) {
            }

            @Override
            public void onPreviousPage(List<MusicItem<?>> items) {
                binder.playList(items, items.size() - 1);
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showToast("已经是第一集", 0);
            }
        });
    }

    /**
     * Next at the last item: play the first item of the page after; without one the waiting
     * player goes to paused.
     */
    void onPlayComplete(MusicItem<?> item) {
        PlaylistLoader loader = PlayerEnv.getInstance().getPlaylistLoader();
        PlaylistLoader.PlaylistLoadCallback callback = new PlaylistLoader.PlaylistLoadCallback() {
            @Override
            public void onNextPage(List<MusicItem<?>> items) {
                binder.playList(items, 0);
            }

            @Override
            public void onPreviousPage(List<MusicItem<?>> items) {
            }

            @Override
            public void onError(String msg) {
                if (binder.isPreparing()) {
                    binder.stopPlayback();
                }
                ToastUtil.showToast("已经是最后一集", 0);
            }
        };
        if (loader == null || item == null) {
            callback.onError(null);
            return;
        }
        loader.loadNext(item, callback);
    }
}
