package net;

import core.AppComponents;
import okhttp3.HttpUrl;

/**
 * The common request parameters: who is asking (token, account, device) and the signature.
 */
public interface ParamProvider {

    String getParamSC(HttpUrl httpUrl);

    String getDeviceId();

    void clearToken();

    String getAccount(boolean loggedIn);

    String getId();

    String getToken();

    int getState();

    int getFlag();

    /** Drops the stored token and obtains a new one from the token provider. */
    default void refresh() {
        clearToken();
        AppComponents.getInstance().getTokenProvider().obtainToken();
    }
}
