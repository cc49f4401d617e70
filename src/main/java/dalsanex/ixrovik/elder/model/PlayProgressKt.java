/*
 * Builds a PlayProgress snapshot from a PlayerController. It returns all zeros when the controller
 * is null and clamps negative position and buffer readings to 0.
 */
package dalsanex.ixrovik.elder.model;

import app.playerapi.PlayerController;

public final class PlayProgressKt {
    public static final PlayProgress obtainPlayProgress(PlayerController playerController) {
        if (playerController == null) {
            return new PlayProgress(0, 0, 0, 0);
        }

        long duration = playerController.getDuration();
        long realPosition = playerController.getCurrentPosition() >= 0 ? playerController.getCurrentPosition() : 0;
        long bufferPosition = playerController.getBufferedPosition();
        if (bufferPosition < 0) {
            bufferPosition = 0;
        }

        // curProgress is in thousandths of the duration: 45000 of 180000 gives 1000 * 0.25 = 250.
        // A duration of 0 or less yields progress 0 and is reported as 0.
        int curProgress = 0;
        if (duration > 0) {
            curProgress = (int)(1000 * (realPosition / (float)duration));
        } else {
            duration = 0;
        }

        return new PlayProgress(curProgress, realPosition, duration, bufferPosition);
    }
}
