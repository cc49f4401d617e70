/*
 * Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk), which the registry does not
 * serve. Only the member the app calls: there is no Umeng here, so the device has no Umeng id.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    private UMConfigure() {
    }

    /** The Umeng device id; "" as none is made here. */
    public static String getUMIDString(Context context) {
        return "";
    }
}
