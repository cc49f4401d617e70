package deviceinfo;

import android.content.Context;

import dalsanex.ixrovik.core.udid.info.DeviceInfo;

/** One place the device info is kept (preferences, a file). */
public interface DeviceInfoProvider {
    void saveDeviceInfo(Context context, DeviceInfo deviceInfo);

    DeviceInfo loadDeviceInfo(Context context);
}
