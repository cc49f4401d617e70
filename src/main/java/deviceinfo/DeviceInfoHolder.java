/*
 * Holds a DeviceInfo, takes a Context, and is started with a DeviceInfoCallback and a platform
 * string.
 */
package deviceinfo;

import android.content.Context;

import dalsanex.ixrovik.core.udid.info.DeviceInfo;

public interface DeviceInfoHolder {
    void updateDeviceInfo(DeviceInfo deviceInfo);

    DeviceInfo getDeviceInfo();

    void setContext(Context context);

    void init(DeviceInfoCallback callback, String platform);
}
