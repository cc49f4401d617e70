package playerexo;

import android.app.Service;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import app.prefs.SharedPrefs;

import dalsanex.ixrovik.mediaplayer.MediaPlayerException;
import dalsanex.ixrovik.mediaplayer.base.MusicItem;
import dalsanex.ixrovik.mediaplayer.exo.ExoPlayerController;

import java.util.List;

import org.json.JSONObject;

/**
 * The controller over one ExoPlayer: prepares the current item's URL or file, and turns the
 * player's states into the binder's playing, paused, ended and error steps.
 */
public class ExoPlayerControllerImpl extends ExoPlayerController {

    private final SharedPreferences settings = SharedPrefs.INSTANCE.getPreferences("app_elder_settings");
    // the player settings' headset switch, read when it changes: while it is on, ExoPlayer pauses
    // when the headset is pulled out
    private final SharedPreferences.OnSharedPreferenceChangeListener headsetSwitch;

    public ExoPlayerControllerImpl(Service service, SimpleExoPlayer player, PlayerEventListener listener) {
        super(service, player, listener);
        headsetSwitch = (prefs, key) -> player.setHandleAudioBecomingNoisy(prefs.getBoolean("setting_play_headset_pause", true));
        headsetSwitch.onSharedPreferenceChanged(settings, null);
        settings.registerOnSharedPreferenceChangeListener(headsetSwitch);
    }

    private void prepareCurrent(boolean play) {
        MusicItem<?> item = getCurrentItem();
        if (item == null || player == null) {
            return;
        }
        player.setMediaSource(createMediaSource(Uri.parse(item.getPlayUrl()), null));
        player.prepare();
        player.setPlayWhenReady(play);
        // an item prepared to wait paused is not loading for the user
        if (play) {
            onPreparing();
        }
    }

    @Override
    protected void onItemChanged() {
        prepareCurrent(true);
    }

    @Override
    protected void onPlayNext() {
        prepareCurrent(true);
    }

    @Override
    protected void onPlayReady() {
        prepareCurrent(false);
    }

    // called from the restore's thread: the item goes through the chain on the player's thread
    @Override
    public void playQueue(List<MusicItem<?>> list, int playIndex, JSONObject extra) {
        updatePlayList(list, playIndex, extra);
        new Handler(Looper.getMainLooper()).post(() -> interceptor.intercept(getCurrentItem(), resumeCallback));
    }

    // the item got a new URL: play it on from where it stopped
    @Override
    protected void onPlayCurrent() {
        long position = player.getCurrentPosition();
        prepareCurrent(true);
        player.seekTo(position);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (playWhenReady && !isPreparing()) {
                    onPreparing();
                }
                break;
            case Player.STATE_READY:
                if (playWhenReady) {
                    updateTotalTime(player.getDuration());
                    if (!isPlaying()) {
                        startPlayback();
                    }
                } else if (!isStopped()) {
                    stopPlayback();
                }
                break;
            case Player.STATE_ENDED:
                if (isPlaying()) {
                    // the ended item stops first, so that an end moves on once (a pause from the
                    // chain reports the end again) and a refused next item leaves it paused
                    stopPlayback();
                    saveHistory();
                    playNext(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Exception cause = error.type == ExoPlaybackException.TYPE_SOURCE ? error.getSourceException() : error;
        if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
            int code = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
            // an expired play URL: fetch it again and retry
            if (code == 401 || code == 403) {
                interceptor.intercept(getCurrentItem(), retryCallback);
                return;
            }
        }
        statsReporter.reportError(getCurrentItem(), cause);
        handlePlayError(cause);
    }

    @Override
    public boolean isPlayable() {
        return player != null && player.getPlaybackState() == Player.STATE_READY;
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        long duration = player == null ? 0 : player.getDuration();
        return duration < 0 ? getTotalTime() : duration;
    }

    @Override
    public long getBufferedPosition() {
        return player == null ? 0 : player.getBufferedPosition();
    }

    @Override
    public float getPlaySpeed() {
        return player == null ? 1f : player.getPlaybackParameters().speed;
    }

    // nothing in the app grants offline listening time
    @Override
    public long getUsedFreeTime() {
        return 0;
    }

    @Override
    public long getFreeTimeLimit() {
        return 0;
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(Math.max(0, position));
        }
    }

    /**
     * Play resumes a paused item, or sends the current item through the chain again when nothing
     * is prepared (a stopped load, an ended item, a consent given later).
     */
    @Override
    public void changePlayState(int state) {
        if (player == null || getCurrentItem() == null) {
            return;
        }
        if (state == 1) {
            int playbackState = player.getPlaybackState();
            if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                resetSwitchMode();
                interceptor.intercept(getCurrentItem(), playCallback);
            } else {
                player.setPlayWhenReady(true);
            }
        } else if (state == 2 || state == 3) {
            player.setPlayWhenReady(false);
            if (player.getPlaybackState() != Player.STATE_READY && !isStopped()) {
                stopPlayback();
            }
        }
    }

    @Override
    public void pause() {
        changePlayState(2);
    }

    @Override
    public void stop(boolean reset) {
        if (player == null) {
            return;
        }
        player.stop();
        if (reset) {
            reset();
        } else {
            stopPlayback();
        }
    }

    @Override
    protected void release() {
        settings.unregisterOnSharedPreferenceChangeListener(headsetSwitch);
        player.removeListener(this);
        super.release();
    }
}
