package common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class MacAddressUtils {

    public MacAddressUtils() {
    }

    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        } else {
            String macAddress = null;
            if (Build.VERSION.SDK_INT >= 23) {

                if (Build.VERSION.SDK_INT == 23) {
                    macAddress = getMacFromInterfaces();
                    if(TextUtils.isEmpty(macAddress)) {
                        macAddress = getMacFromFile();
                    }
                    return macAddress;
                } else {
                    macAddress = getMacFromInterfaces();
                    if (!TextUtils.isEmpty(macAddress)) {
                        return macAddress;
                    }
                }
            }

            macAddress = getMacFromWifi(context);

            return macAddress;
        }
    }

    private static String getMacFromFile() {
        try {
            String[] ex = new String[]{"/sys/class/net/wlan0/address", "/sys/class/net/eth0/address", "/sys/devices/virtual/net/wlan0/address"};

            for(int i = 0; i < ex.length; ++i) {
                try {
                    String mac = readFirstLine(ex[i]);
                    if (mac != null) {
                        return mac;
                    }
                } catch (Exception ignored) {
                    ;
                }
            }
        } catch (Exception ignored) {
            ;
        }

        return null;
    }

    private static String getMacFromInterfaces() {
        String macAddress = "";

        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            NetworkInterface networkInterface;
            do {
                if (!interfaces.hasMoreElements()) {
                    return macAddress;
                }

                networkInterface = (NetworkInterface)interfaces.nextElement();
            } while(!networkInterface.getName().equals("wlan0") && !networkInterface.getName().equals("eth0"));

            byte[] macBytes = networkInterface.getHardwareAddress();
            StringBuffer mac = new StringBuffer();

            for(int i = 0; i < macBytes.length; ++i) {
                if (i != 0) {
                    mac.append(':');
                }

                String s = Integer.toHexString(macBytes[i] & 255);
                mac.append(s.length() == 1?0 + s:s);
            }

            macAddress = mac.toString();
            return macAddress;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return macAddress;
    }

    private static String getMacFromWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = null;

            try {
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (wifiInfo == null) {
                return "";
            } else {
                return wifiInfo.getMacAddress();
            }
        } else {
            return "";
        }
    }

    private static String readFirstLine(String filePath) {
        String line = null;
        BufferedReader fileReader = null;

        try {
            FileReader reader = new FileReader(filePath);

            try {
                fileReader = new BufferedReader(new FileReader(filePath), 1024);
                line = fileReader.readLine();
            } catch (Exception ignored) {
                ;
            } finally {
                try {
                    reader.close();
                } catch (Exception ignored) {
                    ;
                }

            }
        } catch (Exception ignored) {
            ;
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (Exception ignored) {
                ;
            }

        }

        return line;
    }
}
