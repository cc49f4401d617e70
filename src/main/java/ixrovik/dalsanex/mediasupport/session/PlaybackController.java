package ixrovik.dalsanex.mediasupport.session;

public interface PlaybackController {

    void start();

    void pause();

    void stop();

    void resume();

    long getPosition();

    void next();

    void setPosition(long milsec);

    void setDuration(long duration);

    final class PlaybackSeeker {

        public static void seekTo(PlaybackController controller, long positionMs) {
            // No-op by default.
        }
    }
}
