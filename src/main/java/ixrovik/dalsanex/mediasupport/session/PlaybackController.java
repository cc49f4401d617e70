package ixrovik.dalsanex.mediasupport.session;

public interface PlaybackController {

    void start();

    void pause();

    void stop();

    void resume();

    long getSupportedActions();

    void onPlay();

    void onSkipToPrevious();

    void onSkipToNext();

    void next();

    void setPosition(long milsec);

    default void setDuration(long duration) {
    }

    final class PlaybackSeeker {

        public static void seekTo(PlaybackController controller, long positionMs) {
            // No-op by default.
        }
    }
}
