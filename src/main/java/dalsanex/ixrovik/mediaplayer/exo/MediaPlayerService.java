/*
 * Android service that owns the ExoPlayer instance and exposes it to clients through a controller
 * binder. onCreate creates the media session if none exists, sets up the foreground notifier,
 * builds the player, track selector, analytics listener and controller, then attaches the player
 * to the session and marks it active. onBind returns that controller, which is also published in
 * PlayerHolder. onStartCommand turns pause, previous and next intent actions into controller
 * calls, and onDestroy releases the player, controller, notifier callbacks and session. The static
 * transferListener serves both as the player's bandwidth meter and as the transfer listener of
 * ExoPlayerController's data sources.
 */
package dalsanex.ixrovik.mediaplayer.exo;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import app.player.ActionNames;

import app.playerconfig.PlayerHolder;

import playerexo.ExoPlayerControllerImpl;
import playerexo.PlayerEventListener;

import ixrovik.dalsanex.mediasupport.MediaForegroundNotifier;
import ixrovik.dalsanex.mediasupport.MediaSessionManager;
import ixrovik.dalsanex.mediasupportexo.ExoMediaSessionManagerKt;

public class MediaPlayerService extends Service {
    /**
     * Static, so it is the same meter object across service instances and player rebuilds.
     */
    public static final DefaultBandwidthMeter transferListener = new DefaultBandwidthMeter();

    private SimpleExoPlayer player;
    private DefaultTrackSelector mediaSourceFactory;
    private PlayerEventListener mediaSessionConnector;

    private ExoPlayerController controller;

    /**
     * True from the end of onCreate until the first delayed pause has actually run.
     */
    private boolean firstStart;

    private MediaForegroundNotifier notificationHelper;

    private void initPlayer() {
        AdaptiveTrackSelection.Factory dataSourceFactory = new AdaptiveTrackSelection.Factory();
        mediaSourceFactory = new DefaultTrackSelector(this, dataSourceFactory);
        // The same DefaultTrackSelector instance is passed to the player here and to
        // PlayerEventListener on the next line.
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(mediaSourceFactory).setLoadControl(new DefaultLoadControl()).setBandwidthMeter(transferListener).build();
        mediaSessionConnector = new PlayerEventListener(mediaSourceFactory);
        // The logger is added before the controller is built.
        player.addAnalyticsListener(mediaSessionConnector);
        controller = new ExoPlayerControllerImpl(this, player, mediaSessionConnector);

        // Published so that code which does not bind to the service can reach the same controller.
        PlayerHolder.getInstance().setController(controller);
    }

    /**
     * 释放播放器
     */
    private void releasePlayer() {
        // The null check lets a second call skip player teardown; the player is released before
        // the controller.
        if (player != null) {
            player.release();
            player = null;
            mediaSourceFactory = null;
            mediaSessionConnector = null;
            controller.release();
            controller = null;
        }
        // These two steps run even when no player exists.
        notificationHelper.unregisterCallbacks();
        MediaSessionManager.INSTANCE.releaseSession();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the controller built in onCreate; after releasePlayer it is null.
        return controller;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The session is created only while none exists; it keeps the context it was made with.
        if (MediaSessionManager.INSTANCE.getMediaSession() == null) {
            MediaSessionManager.INSTANCE.initialize(this);
        }

        notificationHelper = new MediaForegroundNotifier(this);
        notificationHelper.setUp();
        notificationHelper.reattachCallbacks();

        // 创建一个初始化的player
        initPlayer();

        // updateForExo needs the player, so it must come after initPlayer.
        ExoMediaSessionManagerKt.updateForExo(MediaPlayerService.this, player);
        MediaSessionManager.INSTANCE.setActive(true);

        // Set last, so any pause intent handled after creation goes through the delayed path.
        firstStart = true;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Normally already set by onCreate; the check covers a start that finds no notifier.
        if (notificationHelper == null) {
            notificationHelper = new MediaForegroundNotifier(this);
            notificationHelper.setUp();
        }
        notificationHelper.reattachCallbacks();

        // START_STICKY restarts can deliver a null intent, which gets only the notifier setup
        // above.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // Actions are compared case-insensitively, and an unknown action does nothing.
            if (action.equalsIgnoreCase(ActionNames.actionPause)) {
                // 首次启动时延迟执行暂停
                if (firstStart) {
                    // The Handler binds to the main thread where onStartCommand runs; firstStart
                    // is cleared only when the task runs with a controller, so several pause
                    // intents within those 500 ms each schedule a pause.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (controller != null) {
                                controller.pause();
                                firstStart = false;
                            }
                        }
                    }, 500);
                } else {
                    controller.pause();
                }
            } else if (action.equalsIgnoreCase(ActionNames.actionPrevious)) {
                controller.playPrevious();
            } else if (action.equalsIgnoreCase(ActionNames.actionNext)) {
                controller.playNext(false);
            }
        }

        return START_STICKY;
    }
}
