/*
 * Publishes each play state change two ways: a local UPDATE_UI broadcast, which screens receive
 * through the filter from createIntentFilter, and a media session playback state. The session
 * state is built from the current position of the controller in PlayerHolder, after the broadcast
 * has gone out.
 */
package app.player;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.playerapi.PlayerController;
import app.playerconfig.PlayerHolder;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

import ixrovik.dalsanex.mediasupport.MediaSessionManager;
import ixrovik.dalsanex.mediasupportexo.ExoMediaSessionManagerKt;

import kotlin.Unit;

/**
 * Tells the screens (a local UPDATE_UI broadcast) and the media session, whose state drives the
 * notification, of each play state change.
 */
public class NotificationUpdater {

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(ActionNames.actionUpdateUi);
    }

    /**
     * @param state 1 idle, 2 preparing, 3 playing, 4 paused
     */
    public static void updateNotification(Service service, int state, MusicItem<?> item) {
        // A null service skips both the broadcast and the session update.
        if (service == null) {
            return;
        }
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(ActionNames.actionUpdateUi));

        final int sessionState;
        switch (state) {
            case 2:
                sessionState = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case 3:
                sessionState = PlaybackStateCompat.STATE_PLAYING;
                break;
            case 4:
                sessionState = PlaybackStateCompat.STATE_PAUSED;
                break;
            default:
                // Idle (1) or any unknown state: NONE when no item is held, STOPPED when one is.
                sessionState = item == null ? PlaybackStateCompat.STATE_NONE : PlaybackStateCompat.STATE_STOPPED;
                break;
        }
        PlayerController controller = PlayerHolder.getInstance().getController();
        // Position 0 while no controller is published.
        final long position = controller == null ? 0 : controller.getCurrentPosition();
        // Only playing advances the session clock; e.g. paused at 5000 ms gives speed 0, so the
        // shown position stays 5000.
        final float speed = state == 3 ? 1f : 0f;
        // Passes false only for idle (1).
        ExoMediaSessionManagerKt.updateMediaSessionMetadataFromProvide(state != 1);
        MediaSessionManager.INSTANCE.updatePlaybackState(builder -> {
            // The elapsed-realtime timestamp lets the session project the position forward at the
            // given speed.
            builder.setState(sessionState, position, speed, SystemClock.elapsedRealtime());
            return Unit.INSTANCE;
        });
    }
}
