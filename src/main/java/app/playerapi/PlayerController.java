package app.playerapi;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

import java.util.List;

import org.json.JSONObject;

/**
 * The player as its callers see it: the queue, the state and the transport controls. The state
 * is 1 idle, 2 preparing, 3 playing, 4 stopped (paused).
 */
public interface PlayerController {

    MusicItem<?> getCurrentItem();

    List<MusicItem<?>> getPlayList();

    int getPlayIndex();

    JSONObject getPlayExtra();

    boolean isPreparing();

    boolean isPlaying();

    boolean isIdle();

    boolean isStopped();

    /** Media is prepared, so a seek can apply. */
    boolean isPlayable();

    /** Total time of the current item in ms. */
    long getTotalTime();

    long getCurrentPosition();

    long getDuration();

    long getBufferedPosition();

    float getPlaySpeed();

    /** Offline listening already used and allowed, in ms. */
    long getUsedFreeTime();

    long getFreeTimeLimit();

    void playList(List<MusicItem<?>> list, int playIndex);

    void playWithExtra(List<MusicItem<?>> list, int playIndex, JSONObject extra);

    void setPlayList(List<MusicItem<?>> list);

    void insertPlayList(List<MusicItem<?>> list);

    void updatePlayList(List<MusicItem<?>> list, int playIndex, JSONObject extra);

    /** A restored queue: it waits paused on its item, at the resume position, until play. */
    void playQueue(List<MusicItem<?>> list, int playIndex, JSONObject extra);

    void setResume(long position, MusicItem item);

    void playPrevious();

    void playNext(boolean isPlayEnd);

    void seekTo(long position);

    /**
     * 1 play or resume, 2 pause, 3 pause for a transient audio focus loss.
     */
    void changePlayState(int state);

    void pause();

    /**
     * Stops the current load or playback; with reset the state goes back to idle.
     */
    void stop(boolean reset);

    void setAudioFocusState(int state);

    int getAudioFocusState();
}
