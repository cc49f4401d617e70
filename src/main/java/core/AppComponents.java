package core;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import auth.TokenProvider;
import net.ParamProvider;

/**
 * The parts the HTTP layer asks for, set once at start-up by MainApplication.
 */
public final class AppComponents {

    private static final AppComponents INSTANCE = new AppComponents();

    private ParamProvider paramProvider;
    private TokenProvider tokenProvider;
    private LocalBroadcastManager broadcaster;

    public static AppComponents getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ParamProvider paramProvider, TokenProvider tokenProvider) {
        this.paramProvider = paramProvider;
        this.tokenProvider = tokenProvider;
        this.broadcaster = LocalBroadcastManager.getInstance(context);
    }

    public ParamProvider getParamProvider() {
        return paramProvider;
    }

    public TokenProvider getTokenProvider() {
        return tokenProvider;
    }

    /** In-app broadcasts (account errors); receivers register on it in code. */
    public LocalBroadcastManager getBroadcaster() {
        return broadcaster;
    }
}
