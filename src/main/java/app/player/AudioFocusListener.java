/*
 * Turns system audio focus changes into play-state requests on a PlayerController, and uses the
 * controller's audio focus state to tell a transient pause apart from other cases.
 */
package app.player;

import android.media.AudioManager;

import app.playerapi.PlayerController;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    private PlayerController control;

    public AudioFocusListener(PlayerController control) {
        this.control = control;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (control == null) {
            return;
        }

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // With a state of 4, regaining focus only resets the state to 0 and does not
                // request play state 1.
                if (control.getAudioFocusState() != 4) {
                    control.changePlayState(1);
                } else {
                    control.setAudioFocusState(0);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                control.changePlayState(2);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // State 2 is set before the play-state change; PlayerBinder.stopPlayback keeps its
                // focus request while the state is 2, so the later gain can still arrive.
                control.setAudioFocusState(2);
                control.changePlayState(3);
                break;
            default:
                break;
        }
    }
}
