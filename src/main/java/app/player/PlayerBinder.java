/*
 * Base of the player service's binder. It keeps the play queue, the selected index and item, and
 * the play state, and sends each queue switch through a PlayInterceptor whose callback selects the
 * item and calls a subclass hook such as onItemChanged, onPlayNext, onPlayReady or onPlayCurrent.
 * Subclasses drive the lifecycle with onPreparing, startPlayback, stopPlayback, handlePlayError,
 * resetState and release, which keep the notification, the stats reporter, a five-second progress
 * ticker and audio focus in step. The constructor registers PlayerEnv's broadcast receivers and
 * announces the session; release unregisters them and drops the service. Only setPlayList and
 * insertPlayList take the lock.
 */
package app.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;

import app.playerapi.PlayCallback;
import app.playerapi.PlayInterceptor;
import app.playerapi.PlayListener;
import app.playerapi.PlayerController;
import app.playerconfig.PlayerEnv;
import app.playerconfig.PlayerHolder;
import app.playerconfig.StringIds;
import app.util.StringUtils;

import dalsanex.ixrovik.mediaplayer.MediaPlayerException;
import dalsanex.ixrovik.mediaplayer.base.MusicItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ixrovik.dalsanex.mediasupportexo.ExoMediaSessionManagerKt;

public abstract class PlayerBinder extends Binder implements PlayerController {

    // 1 idle, 2 preparing, 3 playing, 4 stopped
    protected int playState = 1;
    /**
     * Position captured by startPlayback. Progress reports divide the distance from it by 1000, so
     * a start of 30000 and a position of 95000 count as 65.
     */
    protected long startTime;
    // 0 default, 1 next, 2 previous
    protected int switchMode = 0;

    /**
     * Guards only setPlayList and insertPlayList; the other writes to playList run without it.
     */
    private final Object lock = new Object();
    protected final List<MusicItem<?>> playList = new ArrayList<>();
    /**
     * -1 means nothing is selected; setPlayList resets it to -1 but leaves currentItem as it was.
     */
    protected int playIndex = -1;
    protected MusicItem<?> currentItem;
    private JSONObject playExtra;

    /**
     * Used with lastRetryIndex by shouldRetry to count attempts on one index; startPlayback and a
     * stopped retry reset it to 0.
     */
    private int retryCount;
    private int lastRetryIndex = -1;
    /**
     * Set by setResume. A callback seeks to resumePosition only when the item it selects is this
     * very instance, and then clears both.
     */
    private long resumePosition;
    private MusicItem resumeItem;
    /**
     * Set from playNext's isPlayEnd and cleared on a successful switch; playCallback.onError reads
     * it to decide whether to pause.
     */
    private boolean autoNext;

    protected PlayInterceptor interceptor;
    private HistoryRecorder historyRecorder;
    private PlayEventReporter eventReporter;
    protected PlaylistNotifier playlistNotifier;
    protected PlayStatsReporter statsReporter;
    private SessionNotifier sessionNotifier;

    protected Service service;
    protected PlayListener playListener;
    /**
     * Receivers and their filters from PlayerEnv; they are registered in the constructor, and
     * release unregisters them and clears the map.
     */
    protected final Map<BroadcastReceiver, IntentFilter> receiverFilters;
    private Handler handler;
    private Runnable progressRunnable;
    private AudioFocusListener focusListener;
    private AudioManager audioManager;
    // 2 while paused by a transient audio focus loss
    private int audioFocusState;

    public PlayerBinder(Service service) {
        this.service = service;
        this.interceptor = new DefaultPlayInterceptor();
        this.receiverFilters = PlayerEnv.getInstance().getReceiverFilters();
        this.historyRecorder = new HistoryRecorder();
        this.eventReporter = new PlayEventReporter(this);
        this.playlistNotifier = new PlaylistNotifier();
        this.statsReporter = new PlayStatsReporter();
        this.sessionNotifier = new SessionNotifier();
        // The no-argument Handler binds to the constructing thread's Looper, so the binder must be
        // built on a thread that has one, and the ticker runs there.
        this.handler = new Handler();
        // Reports the current position and reposts itself every 5000 ms, until
        // removeCallbacksAndMessages runs in stopPlayback, resetState or release.
        this.progressRunnable = new Runnable() {
            @Override
            public void run() {
                playlistNotifier.notifyProgress(currentItem, getCurrentPosition());
                handler.postDelayed(this, 5000);
            }
        };

        this.focusListener = new AudioFocusListener(this);
        this.audioManager = (AudioManager) PlayerEnv.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
        this.playListener = PlayerEnv.getInstance().getPlayListener();
        registerReceivers();
        registerSession();
    }

    /**
     * Result of a list, previous or next switch. An item is accepted only if its play URL has a
     * non-empty last path segment and playList holds an equal item; otherwise onError runs with
     * code -1.
     */
    protected PlayCallback playCallback = new PlayCallback() {
        @Override
        public void onSuccess(MusicItem item) {
            autoNext = false;

            // Runs before setCurrentIndex, so the outgoing item and its position are reported.
            statsReporter.reportSwitch(getCurrentItem(), getCurrentPosition());
            if (item != null && StringUtils.isNotEmpty(item.getPlayUrl()) && StringUtils.isNotEmpty(Uri.parse(item.getPlayUrl()).getLastPathSegment())) {
                int index = playList.indexOf(item);
                if (index != -1) {
                    setCurrentIndex(index);
                    onItemChanged();

                    // Reference comparison: the resume applies only if the interceptors returned
                    // the same instance that was passed to setResume.
                    if (resumePosition > 0 && item == resumeItem) {
                        seekTo(resumePosition);
                    }
                    resumeItem = null;
                    resumePosition = 0;
                    return;
                } else {
                    onError(-1, "InterceptorCallback.onSuccess() 指定的musicItem不为null,但是并不在当前播放队列中");
                }
            } else {
                onError(-1, "InterceptorCallback.onSuccess() 指定的musicItem为null或者播放地址为空或者不合法 ");
            }
        }

        @Override
        public void onError(int code, String msg) {
            // A failed switch drops any pending resume position, though resumeItem stays set.
            resumePosition = 0;
            // An automatic next that fails with code -2 pauses the held controller. A failure
            // while switchMode is 0 (a fresh list) pauses it and also refreshes the media session
            // metadata. Failures of previous and of manual next do neither.
            if (switchMode == 1 && isAutoNext() && code == -2) {
                pauseOtherPlayers();
            }

            if (switchMode == 0) {
                pauseOtherPlayers();
                ExoMediaSessionManagerKt.updateMediaSessionMetadataFromProvide(true);
            }
        }

        @Override
        public void onRetry(MusicItem item) {
            // Same checks as onSuccess, but the selected item is handed to onPlayNext instead of
            // onItemChanged.
            if (item != null && StringUtils.isNotEmpty(item.getPlayUrl()) && StringUtils.isNotEmpty(Uri.parse(item.getPlayUrl()).getLastPathSegment())) {
                int index = playList.indexOf(item);
                if (index != -1) {
                    setCurrentIndex(index);
                    onPlayNext();

                    if (resumePosition > 0 && item == resumeItem) {
                        seekTo(resumePosition);
                    }
                    resumeItem = null;
                    resumePosition = 0;
                    return;
                } else {
                    onError(-1, "InterceptorCallback.onSuccess() 指定的musicItem不为null,但是并不在当前播放队列中");
                }
            } else {
                onError(-1, "InterceptorCallback.onSuccess() 指定的musicItem为null或者播放地址为空或者不合法 ");
            }
        }
    };

    /**
     * Callback for resuming a stored item. It checks only that the URL is non-empty, not its path
     * segment, then selects the item and calls onPlayReady; errors and retries are ignored.
     */
    protected PlayCallback resumeCallback = new PlayCallback() {
        @Override
        public void onSuccess(MusicItem item) {
            if (item != null && StringUtils.isNotEmpty(item.getPlayUrl())) {
                int index = playList.indexOf(item);
                if (index != -1) {
                    setCurrentIndex(index);
                    onPlayReady();
                    if (resumePosition > 0 && item == resumeItem) {
                        seekTo(resumePosition);
                    }
                    resumeItem = null;
                    resumePosition = 0;
                    return;
                } else {
                    onError(-1, "InterceptorCallback.onSuccess() 指定的musicItem不为null,但是并不在当前播放队列中");
                }
            } else {
                onError(-1, "InterceptorCallback.onSuccess() 指定的musicItem为null或者播放地址为空 ");
            }
        }

        @Override
        public void onError(int code, String msg) {
        }

        @Override
        public void onRetry(MusicItem item) {
        }
    };

    /**
     * Callback for replaying an item after a failed load. With a PlayListener, onResolveUrl
     * decides: a positive result replays, 0 ends with an error, -1 resets retryCount, reports
     * onPlayFailed and ends with an error, and any other negative value does nothing. Without a
     * listener, shouldRetry allows three attempts per index.
     */
    protected PlayCallback retryCallback = new PlayCallback() {
        @Override
        public void onSuccess(MusicItem item) {
            if (item != null && StringUtils.isNotEmpty(item.getPlayUrl())) {
                int index = playList.indexOf(item);
                if (index != -1) {
                    boolean canRetry = false, stopRetry = false;
                    PlayListener listener = playListener;
                    if (listener != null) {
                        int res = listener.onResolveUrl(index, item);
                        canRetry = (res > 0);
                        if (res == -1) {
                            stopRetry = true;
                        }

                        if (res == 0) {
                            onError(-1, "InterceptorCallback.onSuccess() 指定的musicItem播放地址401,未取到替换后的新地址，重试结束 ");
                            return;
                        }
                    } else {
                        canRetry = shouldRetry(index);
                        if (!canRetry) {
                            stopRetry = true;
                        }
                    }

                    if (canRetry) {
                        setCurrentIndex(index);

                        if (currentItem != null) {
                            onPlayCurrent();
                        } else {
                            onError(-1, "InterceptorCallback.onSuccess() 指定的musicItem播放地址401,currentPlayItem == null重试结束 ");
                        }
                    } else if (stopRetry) {
                        retryCount = 0;
                        if (playListener != null)
                            playListener.onPlayFailed(currentItem);
                        onError(-1, "InterceptorCallback.onSuccess() 指定的musicItem播放地址401,重试结束 ");
                    }
                } else {
                    onError(-1, "InterceptorCallback.onSuccess() 指定的musicItem不为null,但是并不在当前播放队列中");
                }
            } else {
                onError(-1, "InterceptorCallback.onSuccess() 指定的musicItem为null或者播放地址为空 ");
                // Only this empty-URL case also reports error 3003 to the stats reporter.
                statsReporter.reportError(item, new MediaPlayerException(3003, "播放地址为空"));
            }
        }

        @Override
        public void onError(int code, String msg) {
            pauseOtherPlayers();
        }

        @Override
        public void onRetry(MusicItem item) {
        }
    };

    public boolean isAutoNext() {
        return autoNext;
    }

    protected abstract void onItemChanged();

    @Override
    public MusicItem<?> getCurrentItem() {
        return currentItem;
    }

    private int errorCount = 0;

    /**
     * Sets play state 2, then picks a message. Data types 2 and 3 show the data-type error, and a
     * missing network shows the no-network error. Otherwise the load-failed toast is shown here
     * and, for data type 1, the play URL is cleared. That last branch returns before the shared
     * toast, so at most one toast appears.
     */
    public void handlePlayError(Exception e) {
        changePlayState(2);
        int msgResId = -1;
        if (currentItem != null && (currentItem.getDataType() == 2 || currentItem.getDataType() == 3)) {
            msgResId = StringIds.ERROR_DATA_TYPE;
        } else if (!NetworkUtil.isNetworkAvailable(PlayerEnv.getInstance().getApplication())) {
            msgResId = StringIds.ERROR_NO_NETWORK;
        } else {
            ToastUtil.showResToast(StringIds.ERROR_LOAD_FAILED, 1);
            if (currentItem != null && currentItem.getDataType() == 1) {
                currentItem.setPlayUrl(null);
            }

            if (PlayerEnv.getInstance().getPlayMode() == 2 && errorCount < 0) {
                errorCount++;
                playNext(true);
                return;
            }
            return;
        }

        ToastUtil.showResToast(msgResId, 1);
    }

    /**
     * Marks state 2 and shows the preparing notification; playNext also calls it when playback
     * ends on the last item.
     */
    public void onPreparing() {
        playState = 2;
        NotificationUpdater.updateNotification(service, 2, getCurrentItem());
    }

    @Override
    public boolean isPreparing() {
        return playState == 2;
    }

    public void stopPlayback() {
        // Progress is recorded only if the state is still 3, so this check must come before
        // playState becomes 4.
        if (playState == 3) {
            recordPlayProgress();
            reportProgress();
        }
        playState = 4;
        NotificationUpdater.updateNotification(service, 4, getCurrentItem());

        statsReporter.reportStop(getCurrentItem());
        // Removing every pending callback stops the progress ticker before the final position is
        // sent.
        handler.removeCallbacksAndMessages(null);
        playlistNotifier.notifyProgress(currentItem, getCurrentPosition());

        historyRecorder.clearHistory();

        // Focus is kept while audioFocusState is 2, so the listener can still be told of a later
        // gain.
        if (audioFocusState != 2) {
            releaseAudioFocus();
            audioFocusState = 0;
        }
    }

    @Override
    public long getTotalTime() {
        return currentItem == null ? 0 : currentItem.getTotalTime();
    }

    public void startPlayback() {
        if (currentItem != null) {
            PlayListener listener = playListener;
            if (listener != null) {
                listener.onPlayStart(currentItem);
            }
        }

        // Counters, focus state and switchMode start fresh for the new playback, and startTime
        // becomes the baseline for progress reports.
        retryCount = 0;
        errorCount = 0;
        audioFocusState = 0;
        startTime = getCurrentPosition();
        switchMode = 0;
        playState = 3;
        NotificationUpdater.updateNotification(service, 3, getCurrentItem());
        statsReporter.reportStart(currentItem, getTotalTime(), getPlaySpeed());

        // Pending callbacks are removed first, so only one progressRunnable chain runs; progress
        // is sent once now and then every 5000 ms.
        handler.removeCallbacksAndMessages(null);
        playlistNotifier.notifyProgress(currentItem, getCurrentPosition());
        handler.postDelayed(progressRunnable, 5000);

        requestAudioFocus();
    }

    public void saveHistory() {
        historyRecorder.recordHistory(currentItem);
    }

    public void reset() {
        resetState(true);
    }

    public void resetState(boolean refreshUI) {
        playState = 1;
        NotificationUpdater.updateNotification(service, 1, getCurrentItem());
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        // refreshUI decides only whether the final position is sent to the progress listener;
        // audio focus is released in either case.
        if (refreshUI) {
            playlistNotifier.notifyProgress(currentItem, getCurrentPosition());
        }
        releaseAudioFocus();
    }

    @Override
    public void playList(List<MusicItem<?>> list, int playIndex) {
        playListWithExtra(list, playIndex, false);
    }

    public void playListWithExtra(List<MusicItem<?>> list, int playIndex, boolean restore) {
        // With restore true the stored playExtra is reused; otherwise the extra becomes null.
        playWithExtra(list, playIndex, restore ? playExtra : null);
    }

    @Override
    public void playWithExtra(List<MusicItem<?>> list, int playIndex, JSONObject extra) {
        // An empty list is ignored, and an index at or past the size throws. A negative index is
        // ignored by setCurrentIndex, so the previous currentItem is intercepted, and playCallback
        // accepts it only if the new list holds an equal item.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (playIndex >= list.size()) {
            throw new RuntimeException("playIndex 大于musicItems的size." + "playIndex:" + playIndex + ",size:" + list.size());
        }

        // Progress of the outgoing item is recorded before the list and the index change.
        if (playState == 3) {
            recordPlayProgress();
            reportProgress();
        }

        playList.clear();
        playList.addAll(list);
        setPlayExtra(extra);

        statsReporter.reportSwitch(currentItem, getCurrentPosition());
        setCurrentIndex(playIndex);

        playlistNotifier.notifyListChanged(playList);
        // switchMode 0 marks a fresh list, so a failed switch makes playCallback.onError pause and
        // refresh the session metadata.
        resetSwitchMode();
        interceptor.intercept(currentItem, playCallback);
    }

    @Override
    public void setPlayList(List<MusicItem<?>> musicItems) {
        if (musicItems == null || musicItems.isEmpty()) {
            return;
        }

        synchronized (lock) {
            playList.clear();
            playList.addAll(musicItems);
            setPlayIndex(-1);
        }

        playlistNotifier.notifyListChanged(playList);
    }

    @Override
    public void insertPlayList(List<MusicItem<?>> musicItems) {
        if (musicItems == null || musicItems.isEmpty()) {
            return;
        }

        synchronized (lock) {
            playList.addAll(0, musicItems);
            // The index is set to the inserted items' count, the first item of the kept queue. For
            // 3 items it becomes 3.
            setPlayIndex(musicItems.size());
        }

        playlistNotifier.notifyListChanged(playList);
    }

    @Override
    public void updatePlayList(List<MusicItem<?>> musicItems, int playIndex, JSONObject extra) {
        if (musicItems == null || musicItems.isEmpty()) {
            return;
        }
        playList.clear();
        playList.addAll(musicItems);
        setPlayExtra(extra);
        setCurrentIndex(playIndex);
    }

    protected void resetSwitchMode() {
        switchMode = 0;
    }

    @Override
    public void playPrevious() {
        if (playState == 3) {
            recordPlayProgress();
            reportProgress();
        }

        // mode 2 moves through the list, any other mode replays the current item
        if (PlayerEnv.getInstance().getPlayMode() == 2) {
            // At the first item a repeat event is reported instead of moving back; otherwise the
            // index changes only once playCallback accepts the previous item.
            if (playIndex == 0) {
                eventReporter.onRepeatItem(currentItem);
            } else if (playList.size() > 0 && playIndex - 1 >= 0) {
                switchMode = 2;
                interceptor.intercept(playList.get(playIndex - 1), playCallback);
            }
        } else {
            // Reloads currentItem from the list at the unchanged index before replaying it.
            setCurrentIndex(playIndex);
            switchMode = 2;
            interceptor.intercept(currentItem, playCallback);
        }
    }

    @Override
    public void playNext(boolean isPlayEnd) {
        // When playback ended on its own and PlayerEnv disables auto-next, neither branch runs and
        // only autoNext is set.
        autoNext = isPlayEnd;
        // mode 2 moves through the list, mode 1 replays the current item
        if (PlayerEnv.getInstance().getPlayMode() == 2 && !((isPlayEnd && !PlayerEnv.getInstance().isAutoNextEnabled()))) {
            // At the last index nothing is intercepted: a natural end sets session state 6 and the
            // preparing state, and completion is reported. With five items, index 4 takes this
            // branch, while index 2 intercepts item 3. An empty list with index -1 also counts as
            // the end.
            if (playIndex == playList.size() - 1) {
                if (isPlayEnd) {
                    ExoMediaSessionManagerKt.updatePlaybackState(6);
                    onPreparing();
                }
                eventReporter.onPlayComplete(currentItem);
                return;
            }

            if (playList.size() <= 0 || playIndex + 1 >= playList.size()) return;

            if (playState == 3 || playState == 1) {
                recordPlayProgress();
                reportProgress();
            }
            switchMode = 1;
            interceptor.intercept(playList.get(playIndex + 1), playCallback);
        } else if (PlayerEnv.getInstance().getPlayMode() == 1 && !(isPlayEnd && !PlayerEnv.getInstance().isAutoNextEnabled())) {
            if (playState == 3 || playState == 1) {
                recordPlayProgress();
                reportProgress();
            }
            // Mode 1 replays the current item, read again from the list at the same index.
            setCurrentIndex(playIndex);
            switchMode = 1;
            interceptor.intercept(currentItem, playCallback);
        }
    }

    /**
     * Reports the seconds played since startTime, clamped at 0, with the current position divided
     * by 1000 and the speed as text. A start of 60000 and a position of 20000 after a seek back
     * report 0.
     */
    protected void recordPlayProgress() {
        long tTime = getCurrentPosition();
        long playTime = (tTime - startTime) / 1000;
        playTime = playTime < 0 ? 0 : playTime;
        statsReporter.reportPlayProgress(currentItem, playTime, tTime / 1000, String.valueOf(getPlaySpeed()));
    }

    private void releaseAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    private void registerSession() {
        sessionNotifier.notifySessionChanged(this);
    }

    private void requestAudioFocus() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void setCurrentIndex(int index) {
        // An out-of-range index is ignored, leaving both playIndex and currentItem unchanged.
        if (index >= 0 && index < playList.size()) {
            this.playIndex = index;
            currentItem = playList.get(playIndex);
        }
    }

    // allows up to three attempts per index
    private boolean shouldRetry(int index) {
        // A new index restarts the count at 1. Repeated calls for the same index then return true,
        // true, true and false, and a call with another index in between starts the count over.
        if (lastRetryIndex != index) {
            lastRetryIndex = index;
            retryCount = 1;
            return true;
        }
        if (retryCount < 3) {
            retryCount++;
            return true;
        }

        return false;
    }

    @Override
    public List<MusicItem<?>> getPlayList() {
        return playList;
    }

    private void pauseOtherPlayers() {
        // Pauses whichever controller PlayerHolder holds, if any.
        PlayerController controller = PlayerHolder.getInstance().getController();
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return playState == 3;
    }

    @Override
    public boolean isIdle() {
        return playState == 1;
    }

    @Override
    public boolean isStopped() {
        return playState == 4;
    }

    @Override
    public void setAudioFocusState(int state) {
        audioFocusState = state;
    }

    @Override
    public int getAudioFocusState() {
        return audioFocusState;
    }

    @Override
    public void setResume(long position, MusicItem item) {
        this.resumePosition = position;
        this.resumeItem = item;
    }

    protected long getPlayPosition() {
        return resumePosition;
    }

    protected abstract void onPlayNext();

    private void registerReceivers() {
        for (BroadcastReceiver receiver : receiverFilters.keySet()) {
            // Nothing is registered once service is null, as it is after release.
            if (receiver != null && service != null) {
                service.registerReceiver(receiver, receiverFilters.get(receiver));
            }
        }
    }

    private void unregisterReceivers() {
        for (BroadcastReceiver receiver : receiverFilters.keySet()) {
            if (receiver != null && service != null) {
                service.unregisterReceiver(receiver);
            }
        }
    }

    private void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    /**
     * Receivers are unregistered before the map is cleared and before service is set to null,
     * since unregisterReceivers needs both; after release, registering and unregistering do
     * nothing.
     */
    protected void release() {
        playState = 1;
        NotificationUpdater.updateNotification(service, 1, getCurrentItem());
        statsReporter.reportRelease(getCurrentItem(), getCurrentPosition());

        handler.removeCallbacksAndMessages(null);
        releaseAudioFocus();
        unregisterReceivers();
        receiverFilters.clear();
        playList.clear();
        playExtra = null;
        service = null;
    }

    @Override
    public int getPlayIndex() {
        return playIndex;
    }

    protected abstract void onPlayReady();

    protected abstract void onPlayCurrent();

    /**
     * Stores the duration on the current item, which getTotalTime then returns; with no current
     * item the call is ignored.
     */
    protected void updateTotalTime(long time) {
        if (currentItem != null) {
            currentItem.setTotalTime(time);
        }
    }

    protected void reportProgress() {
        // Unlike in recordPlayProgress, the seconds are not clamped, so a position before
        // startTime gives a negative duration.
        long playTime = (getCurrentPosition() - startTime) / 1000;
        if (currentItem != null) {
            statsReporter.reportPlayDuration(currentItem, " ", playTime);
        }
    }

    public void setPlayExtra(JSONObject extra) {
        this.playExtra = extra;
    }

    @Override
    public JSONObject getPlayExtra() {
        return playExtra;
    }

}
