package common;

import android.util.Log;

public class DeviceInfoLogger {
    public static boolean enabled = false;
    private static String tag = "DeviceInfoLogger-->";
    public static void logError(String tag, String msg){
        if(enabled) {
            Log.e(DeviceInfoLogger.tag + tag, msg);
        }
    }

    public static void logInfo(String tag, String msg){
        if(enabled) {
            Log.i(DeviceInfoLogger.tag + tag, msg);
        }
    }
}
