/*
 * Stores the device record as JSON under one key in private shared preferences. DeviceInfoManager
 * adds it as the first store.
 */
package deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import dalsanex.ixrovik.core.udid.info.DeviceInfo;

import com.google.gson.Gson;

import deviceinfo.DeviceInfoProvider;

public class PrefsDeviceInfoProvider implements DeviceInfoProvider {
    public PrefsDeviceInfoProvider() {
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("app_elder_device_info", Context.MODE_PRIVATE);
    }

    @Override
    public void saveDeviceInfo(Context context, DeviceInfo info) {
        if (info != null) {
            String deviceInfoStr = (new Gson()).toJson(info);
            // apply updates memory at once and writes to disk in the background, so a crash right
            // after can lose the value.
            getPreferences(context).edit().putString("device_info_key", deviceInfoStr).apply();
        }
    }

    @Override
    public DeviceInfo loadDeviceInfo(Context context) {
        // With nothing saved, Gson gets null and returns null. Malformed JSON throws and also
        // yields null.
        String deviceInfoJson = getPreferences(context).getString("device_info_key", null);

        try {
            DeviceInfo result = (new Gson()).fromJson(deviceInfoJson, DeviceInfo.class);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
