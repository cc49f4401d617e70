/*
 * Common contract for SDK services: initialise with the Application, connect from an Activity, and
 * destroy.
 */
package com.evronia.lib.pay.sdk;

import android.app.Activity;
import android.app.Application;

public interface ISDKService {
    void init(Application app);

    void onDestroy();

    void onConnect(Activity activity, final int replaceContentId, ISDKConnectCallBack sdkConnectCallBack);
}
