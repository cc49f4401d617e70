package playerexo;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.EventLogger;

/**
 * Logs the player's events and the tracks that the selector picks.
 */
public class PlayerEventListener extends EventLogger {

    public PlayerEventListener(MappingTrackSelector trackSelector) {
        super(trackSelector, "PlayerEventListener");
    }
}
