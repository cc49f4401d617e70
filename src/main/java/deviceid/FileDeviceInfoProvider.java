/*
 * Keeps one ciphered copy of the device record as an "lr_" file in one directory. Saving
 * serializes the record to JSON and ciphers it with the serial looked up for the current key. It
 * then deletes the old "lr_" files and writes the new one, named from that key. Loading reverses
 * these steps for the first "lr_" file that passes the key and serial checks.
 */
package deviceid;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import dalsanex.ixrovik.core.udid.info.DeviceInfo;

import com.google.gson.Gson;

import java.io.File;

import common.DeviceInfoLogger;
import common.FileUtils;
import deviceinfo.DeviceInfoProvider;

public class FileDeviceInfoProvider implements DeviceInfoProvider {
    /**
     * Shared root that DeviceInfoManager joins with its own subpaths to build the store
     * directories.
     */
    public static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String TAG = FileDeviceInfoProvider.class.getSimpleName();
    private String directory;

    public FileDeviceInfoProvider(String path) {
        this.directory = path;
    }

    @Override
    public void saveDeviceInfo(Context context, DeviceInfo info) {
        if (info != null) {
            try {
                String deviceInfoStr = (new Gson()).toJson(info);
                DeviceInfoLogger.logInfo(TAG, "upDataDeviceInfo->deviceInfoStr:" + deviceInfoStr);
                CryptoHelper helper = CryptoHelper.getInstance();
                String currentKey = helper.getEncryptKey();
                DeviceInfoLogger.logInfo(TAG, "upDataDeviceInfo->encryptKey:" + currentKey);
                String fileName = helper.toFileName(currentKey);
                DeviceInfoLogger.logInfo(TAG, "upDataDeviceInfo->fileName:" + fileName);
                String serial = helper.getSerialForKey(currentKey);
                // The serial is the cipher key, so its value is not logged.
                DeviceInfoLogger.logInfo(TAG, "upDataDeviceInfo->serial:<hidden>");
                // Goes through the helper's decrypt method, which loadDeviceInfo undoes with the
                // helper's encrypt, so the two calls must stay paired.
                String encryptData = helper.decrypt(serial, deviceInfoStr);
                DeviceInfoLogger.logInfo(TAG, "upDataDeviceInfo->encryptData:" + encryptData);
                // Called with the same "lr_" prefix that loadDeviceInfo lists by, and before the
                // new file is written.
                FileUtils.deleteFiles(this.directory, "lr_");
                FileUtils.writeFile(encryptData, this.directory, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public DeviceInfo loadDeviceInfo(Context context) {
        try {
            java.util.List<File> files = FileUtils.listFiles(this.directory, "lr_");

            for (File f : files) {
                CryptoHelper helper = CryptoHelper.getInstance();
                String key = helper.fromFileName(f.getName());
                DeviceInfoLogger.logInfo(TAG, "getDeviceInfo->key:" + key);
                // Only six-character keys and eight-character serials are tried. A file failing a
                // check is skipped for the next one. Null comes back when none passes or anything
                // throws, including a failed parse of the first file that passes.
                if (!TextUtils.isEmpty(key) && key.length() == 6) {
                    String fileContent = FileUtils.readFile(f);
                    DeviceInfoLogger.logInfo(TAG, "getDeviceInfo->fileContent:" + fileContent);
                    String serial = helper.getSerialForKey(key);
                    // The serial is the cipher key, so its value is not logged.
                    DeviceInfoLogger.logInfo(TAG, "getDeviceInfo->serial:<hidden>");
                    if (!TextUtils.isEmpty(fileContent) && !TextUtils.isEmpty(serial) && serial.length() == 8) {
                        String jsonData = helper.encrypt(serial, fileContent);
                        DeviceInfoLogger.logInfo(TAG, "getDeviceInfo->jsonData:" + jsonData);
                        DeviceInfo result = (new Gson()).fromJson(jsonData, DeviceInfo.class);
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
