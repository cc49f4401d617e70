package common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class DeviceInfo2 {

    public DeviceInfo2() {
    }

    public static String getPlaceholder(Context cxt) {
        return "/" + "/" + "/";
    }

    /**
     * 获取AndroidId
     * 当getString拿到的id为9774d56d682e549c时，返回""。
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String id = "";
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null && !id.equalsIgnoreCase("9774d56d682e549c")) {

            } else {
                id = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static  int getScreenHeight(Context context) {

        return context.getResources().getDisplayMetrics().heightPixels;

    }

    /**
     * 获取IMEI
     */
    public static String getImei(Context context) {
        if (context == null) {
            return "";
        }
        String id = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String idReturn = null;

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        idReturn = telephonyManager.getDeviceId();
                    } else {
                        idReturn = telephonyManager.getImei();
                    }

                    id = idReturn;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static String getSubscriberId(Context context){
        if (context == null) {
            return "";
        }
        String id = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    id = telephonyManager.getSubscriberId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 获取 WIFI下的MAC地址
     */
    public static String getWifiMac(Context context) {
        return MacAddressUtils.getMacAddress(context);
    }

    public static String getBuildFingerprint() {
        String build_fingerprint = "";
        try {
            build_fingerprint += android.os.Build.FINGERPRINT + "/";
            build_fingerprint += android.os.Build.HARDWARE + "/";
            build_fingerprint += android.os.Build.BOARD + "/";
            build_fingerprint += android.os.Build.BRAND + "/";
            build_fingerprint += android.os.Build.DEVICE + "/";
            build_fingerprint += android.os.Build.HOST + "/";
            build_fingerprint += android.os.Build.ID + "/";
            build_fingerprint += android.os.Build.MANUFACTURER + "/";
            build_fingerprint += android.os.Build.MODEL + "/";
            build_fingerprint += android.os.Build.PRODUCT + "/";
            build_fingerprint += android.os.Build.DISPLAY;
            return StringEncoder.encode(build_fingerprint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getSerialNumber(Context context) {
        String serial = "";
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                serial = Build.SERIAL;
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    serial = Build.getSerial();
                }

            }

            if (serial == null || serial.equalsIgnoreCase("unknown")) {
                serial = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;

    }





    public static String getDeviceType(Context context){

        return isLargeScreen(context) ? "AndroidHD" : "Android";
    }

    public static  boolean isEmui(){
        boolean bIsEui = false;
        try {
            Method get=Class.forName("android.os.SystemProperties").getDeclaredMethod("get",new Class[] {String.class});

            String info=(String)get.invoke(Class.forName("android.os.SystemProperties"), new Object[] {"ro.build.version.emui"});

            if(!TextUtils.isEmpty(info))
                return true;



        } catch (Exception e) {
            e.printStackTrace();
        }



        return bIsEui;
    }

    public static boolean isLargeScreen(Context context){
        boolean large = false;
        try{
            large = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }catch(Exception _ex){

        }
        return large;
    }

    private static final String [] MOCK_MAC_ADDRESSES = new String[]{
            "02:00:00:00:00:00",
            "58:02:03:04:05:06"
    };

}
