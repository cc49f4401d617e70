/*
 * Extends ISDKService with abstract hooks that mirror Activity lifecycle callbacks, activity
 * results, configuration changes, permission results, new intents and exit, so the host can
 * forward each event; onDestroy is empty, while init and onConnect are left to subclasses.
 */
package com.evronia.lib.pay.sdk;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseZeusSdkService implements ISDKService {

    @Override
    public void onDestroy() {

    }

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onResume();

    public abstract void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    public abstract void onRestart();

    public abstract void onStart();

    public abstract void onNewIntent(Intent intent);

    /**
     * Takes this class's own CallBack type, separate from BaseOppoSdkService.CallBack.
     */
    public abstract void onExit(CallBack callBack);

    public interface CallBack {
        void exit();
    }
}
