/*
 * Adds to ISDKService the extraction of pay-result text from an Intent, and gives it an empty
 * onDestroy.
 */
package com.evronia.lib.pay.sdk;

import android.content.Intent;

public abstract class BaseHwSdkService implements ISDKService {

    @Override
    public void onDestroy() {

    }

    public abstract String getPayResultInfo(Intent data);
}
