package deviceinfo;

import android.content.Context;

import dalsanex.ixrovik.core.udid.info.DeviceInfo;

/** Told by DeviceInfoManager when the device info is made and when its init is done. */
public interface DeviceInfoCallback {
    void fillUmengId(Context context, DeviceInfo deviceInfo);

    void uploadIfDue();
}
