/*
 * Holds the player's process-wide configuration in one instance, created with the class: the
 * application, a package prefix and user agent, the play mode, an ordered interceptor list,
 * broadcast receivers with their filters, and optional listener and loader hooks. Setup chains
 * setters on getInstance(), since every setter and add method returns the same instance. Readers
 * such as PlayStatsReporter fetch a hook through its getter at each use. A hook set or replaced
 * later therefore applies to their next call, and a getter returns null until its setter has run.
 * Call setApplication before adding interceptors or receivers, because it empties both.
 */
package app.playerconfig;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import app.playerapi.AutoNextProvider;
import app.playerapi.HistoryStore;
import app.playerapi.Interceptor2;
import app.playerapi.PlayListener;
import app.playerapi.PlayStatListener;
import app.playerapi.PlaylistListener;
import app.playerapi.PlaylistLoader;
import app.playerapi.ProgressListener;
import app.playerapi.SessionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's configuration, filled once by the application before the player service starts.
 */
public final class PlayerEnv {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final PlayerEnv INSTANCE = new PlayerEnv();

    private Application application;
    private String packagePrefix = "";
    private String userAgent = "";
    // 1 repeats the current item, 2 plays the list in order
    private int playMode = 2;
    /**
     * Insertion order is kept and duplicates are allowed; getInterceptors returns this list
     * itself, so callers see later additions.
     */
    private final List<Interceptor2> interceptors = new ArrayList<>();
    /**
     * LinkedHashMap keeps receivers in the order they were added; adding a receiver again replaces
     * its filter but keeps its first position.
     */
    private final Map<BroadcastReceiver, IntentFilter> receiverFilters = new LinkedHashMap<>();
    private PlayListener playListener;
    private HistoryStore historyStore;
    private PlaylistListener playlistListener;
    private ProgressListener progressListener;
    private SessionListener sessionListener;
    private AutoNextProvider autoNextProvider;
    private PlaylistLoader playlistLoader;
    private PlayStatListener playStatListener;

    private PlayerEnv() {
    }

    public static PlayerEnv getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The same object as getApplication, so it is null until setApplication runs.
     */
    public Context getContext() {
        return application;
    }

    /**
     * Starts the configuration of a new application: what an earlier one registered is dropped.
     */
    public PlayerEnv setApplication(Application application) {
        this.application = application;
        // e.g. addInterceptor(a).setApplication(app) leaves no interceptors, because this clear
        // runs after the add.
        interceptors.clear();
        receiverFilters.clear();
        return this;
    }

    public String getPackagePrefix() {
        return packagePrefix;
    }

    public PlayerEnv setPackagePrefix(String packagePrefix) {
        this.packagePrefix = packagePrefix;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public PlayerEnv setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public int getPlayMode() {
        return playMode;
    }

    public PlayerEnv setPlayMode(int playMode) {
        // Stored without a range check, so values other than 1 or 2 are kept as given.
        this.playMode = playMode;
        return this;
    }

    public List<Interceptor2> getInterceptors() {
        return interceptors;
    }

    public PlayerEnv addInterceptor(Interceptor2 interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    /**
     * Registered on the player service while it runs; the service's release clears the map.
     */
    public Map<BroadcastReceiver, IntentFilter> getReceiverFilters() {
        // Returns the map itself, not a copy, so changes made through it show here.
        return receiverFilters;
    }

    public PlayerEnv addReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receiverFilters.put(receiver, filter);
        return this;
    }

    public PlayListener getPlayListener() {
        return playListener;
    }

    public PlayerEnv setPlayListener(PlayListener playListener) {
        // Passing null removes the hook; the same holds for each hook setter below.
        this.playListener = playListener;
        return this;
    }

    public HistoryStore getHistoryStore() {
        return historyStore;
    }

    public PlayerEnv setHistoryStore(HistoryStore historyStore) {
        this.historyStore = historyStore;
        return this;
    }

    public PlaylistListener getPlaylistListener() {
        return playlistListener;
    }

    public PlayerEnv setPlaylistListener(PlaylistListener playlistListener) {
        this.playlistListener = playlistListener;
        return this;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public PlayerEnv setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public SessionListener getSessionListener() {
        return sessionListener;
    }

    public PlayerEnv setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
        return this;
    }

    /**
     * Auto-next is on when no provider is set.
     */
    public boolean isAutoNextEnabled() {
        // The provider is asked on each call, so its answer can change between calls.
        return autoNextProvider == null || autoNextProvider.isAutoNext();
    }

    public PlayerEnv setAutoNextProvider(AutoNextProvider autoNextProvider) {
        this.autoNextProvider = autoNextProvider;
        return this;
    }

    public PlaylistLoader getPlaylistLoader() {
        return playlistLoader;
    }

    public PlayerEnv setPlaylistLoader(PlaylistLoader playlistLoader) {
        this.playlistLoader = playlistLoader;
        return this;
    }

    public PlayStatListener getPlayStatListener() {
        return playStatListener;
    }

    public PlayerEnv setPlayStatListener(PlayStatListener playStatListener) {
        this.playStatListener = playStatListener;
        return this;
    }
}
