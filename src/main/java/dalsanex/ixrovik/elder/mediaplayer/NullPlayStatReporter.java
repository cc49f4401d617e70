/*
 * Gives PlayStatReporter empty prepare, buffering, state, progress-changed and completion
 * callbacks; onPlayError and onPlayProgress are inherited unchanged, so error uploads and progress
 * reporting still run.
 */
package dalsanex.ixrovik.elder.mediaplayer;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

/**
 * 空实现
 */
public final class NullPlayStatReporter extends PlayStatReporter {

    @Override
    public void onPrepare(MusicItem<?> musicItem) {
    }

    @Override
    public void onBuffering(MusicItem<?> musicItem, int percent) {
    }

    @Override
    public void onStateChanged(MusicItem<?> musicItem, int state) {
    }

    @Override
    public void onProgressChanged(MusicItem<?> musicItem, long progress, float bufferedPercent) {
    }

    @Override
    public void onComplete(MusicItem<?> musicItem) {
    }
}
