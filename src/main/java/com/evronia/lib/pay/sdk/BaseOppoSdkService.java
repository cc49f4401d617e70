/*
 * Gives ISDKService empty init, onConnect and onDestroy bodies, so subclasses only have to
 * implement onExit. That method takes an Activity and a CallBack that has a single exit method.
 */
package com.evronia.lib.pay.sdk;

import android.app.Activity;
import android.app.Application;

public abstract class BaseOppoSdkService implements ISDKService {
    @Override
    public void init(Application app) {

    }

    @Override
    public void onConnect(Activity activity, int replaceContentId, ISDKConnectCallBack callBack) {

    }

    @Override
    public void onDestroy() {

    }

    public abstract void onExit(Activity activity, CallBack callBack);

    public interface CallBack {
        void exit();
    }
}
