/*
 * Reacts to phone-state broadcasts by changing the shared player's play state: ringing and
 * off-hook request state 2, and idle requests state 1 only if playback was active when the ring
 * began. createFilter supplies the matching filter for registration.
 */
package dalsanex.ixrovik.mediaplayer.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import app.playerconfig.PlayerHolder;

import app.playerapi.PlayerController;

public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Static, so the value survives across separate receiver instances created per broadcast.
     */
    private static boolean pausedByCall = false;

    public static IntentFilter createFilter() {
        return new IntentFilter("android.intent.action.PHONE_STATE");
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        PlayerController controller = PlayerHolder.getInstance().getController();
        Bundle bundle = intent.getExtras();
        // Does nothing when no controller exists or the intent has no extras.
        if (controller == null || bundle == null) {
            return;
        }
        String state = (String) bundle.get("state");
        if (state == null) {
            return;
        }
        if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
            if (pausedByCall) {
                // The flag is cleared after restoring, so a later idle without a new ring leaves
                // the state alone.
                controller.changePlayState(1);
                pausedByCall = false;
            }
        } else if (!state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING) && !state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
        } else {
            // Only ringing records playback; an outgoing call goes straight off-hook and leaves
            // the flag unchanged.
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                pausedByCall = controller.isPlaying();
            }
            controller.changePlayState(2);
        }
    }
}
