/*
 * Builds one device-identity record and keeps copies of it in several stores. init builds the
 * stores and reads live values from the system through DeviceInfo2. It then fills each still-empty
 * field from the stores' saved copies in order and writes the merged record back to every store.
 * getDeviceInfo returns the cached record, or builds one without the callback if init never ran.
 * setContext must be called first, since every store and system read uses the context.
 */
package deviceid;

import android.content.Context;
import android.text.TextUtils;

import dalsanex.ixrovik.core.udid.info.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.DeviceInfo2;
import common.DeviceInfoLogger;
import common.DesCrypto;
import deviceinfo.DeviceInfoCallback;
import deviceinfo.DeviceInfoHolder;
import deviceinfo.DeviceInfoProvider;

public class DeviceInfoManager implements DeviceInfoHolder {
    public static final String TAG = "b";
    private static volatile DeviceInfoHolder instance = null;
    private Context context;
    private DeviceInfoCallback callback;
    private DeviceInfo deviceInfo;
    /**
     * Eight random characters, made once per instance and set as the key of every freshly
     * collected record.
     */
    private String randomKey;
    private List<DeviceInfoProvider> providers;
    private List<DeviceInfo> providerInfos;
    private List<String> storagePaths;

    private DeviceInfoManager() {
        this.randomKey = DesCrypto.randomString(8);
        this.providers = new ArrayList();
        this.providerInfos = new ArrayList();
        this.storagePaths = new ArrayList();
    }

    /**
     * Used only when getDeviceInfo runs before init. It builds the stores with no platform
     * directory and merges saved values into live ones. It neither calls the callback nor writes
     * the result back to the stores.
     */
    private DeviceInfo createFallbackDeviceInfo() {
        DeviceInfoLogger.logError(TAG, "ERROR !!!!!!!没有初始化DeviceInfo!!!!! ");
        this.initStorage("");

        DeviceInfoLogger.logInfo(TAG, "deviceInfo(EXCEPTION 没有初始化) initController complete");
        DeviceInfo di = this.collectDeviceInfo();
        DeviceInfoLogger.logInfo(TAG, "deviceInfo(EXCEPTION 没有初始化) created from utils complete");

        for (DeviceInfoProvider dip : providers) {
            mergeDeviceInfo(di, dip.loadDeviceInfo(this.context));
        }

        DeviceInfoLogger.logInfo(TAG, "deviceInfo(EXCEPTION 没有初始化) verb complete");
        return di;
    }

    /**
     * Copies a field from di2 only where di's value is null or empty, so the first source holding
     * a value wins. In init that means live values beat preferences, which beat the file stores.
     * The key and time fields are never copied, and a null di2 changes nothing.
     */
    private void mergeDeviceInfo(DeviceInfo di, DeviceInfo di2) {
        if (di2 != null) {
            if (TextUtils.isEmpty(di.getAndroidId())) {
                di.setAndroidId(di2.getAndroidId());
            }

            if (TextUtils.isEmpty(di.getImei())) {
                di.setImei(di2.getImei());
            }

            if (TextUtils.isEmpty(di.getImsi())) {
                di.setImsi(di2.getImsi());
            }

            if (TextUtils.isEmpty(di.getMac())) {
                di.setMac(di2.getMac());
            }

            if (TextUtils.isEmpty(di.getOldImei())) {
                di.setOldImei(di2.getOldImei());
            }

            if (TextUtils.isEmpty(di.getSerialNo())) {
                di.setSerialNo(di2.getSerialNo());
            }

            if (TextUtils.isEmpty(di.getOaid())) {
                di.setOaid(di2.getOaid());
            }

            if (TextUtils.isEmpty(di.getUmengId())) {
                di.setUmengId(di2.getUmengId());
            }

            if (TextUtils.isEmpty(di.getDeviceMd5())) {
                di.setDeviceMd5(di2.getDeviceMd5());
            }

            if (TextUtils.isEmpty(di.getLrid())) {
                di.setLrid(di2.getLrid());
            }

        }
    }

    public static DeviceInfoHolder getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoManager.class) {
                if (instance == null) {
                    instance = new DeviceInfoManager();
                }
            }
        }

        return instance;
    }

    /**
     * Clears both lists first so a repeat call adds no duplicates. Platform "abc" gives, in order:
     * the app's external files dir (skipped when null), EXTERNAL_ROOT + "abc.user/", EXTERNAL_ROOT
     * + "/.system/" and EXTERNAL_ROOT + "/system/tmp/local/". An empty platform drops the second
     * entry.
     */
    private void initStorage(String internalSdName) {
        this.storagePaths.clear();
        File file_xml = this.context.getExternalFilesDir(null);
        if (file_xml != null) {
            this.storagePaths.add(file_xml.getPath() + File.separator);
        }

        if (!TextUtils.isEmpty(internalSdName)) {
            this.storagePaths.add(FileDeviceInfoProvider.EXTERNAL_ROOT + internalSdName + ".user/");
        }

        this.storagePaths.add(FileDeviceInfoProvider.EXTERNAL_ROOT + "/.system/");
        this.storagePaths.add(FileDeviceInfoProvider.EXTERNAL_ROOT + "/system/tmp/local/");
        this.providers.clear();
        this.providers.add(new PrefsDeviceInfoProvider());
        for (String path : this.storagePaths) {
            this.providers.add(new FileDeviceInfoProvider(path));
        }

    }

    /**
     * The OAID, Umeng ID, old IMEI and Lrid are not set here, so they can come only from the
     * callback or a saved copy.
     */
    private DeviceInfo collectDeviceInfo() {
        DeviceInfo di = new DeviceInfo();
        di.setAndroidId(DeviceInfo2.getAndroidId(this.context));
        di.setImei(DeviceInfo2.getImei(this.context));
        di.setImsi(DeviceInfo2.getSubscriberId(this.context));
        di.setMac(DeviceInfo2.getWifiMac(this.context));
        di.setSerialNo(DeviceInfo2.getSerialNumber(this.context));
        di.setDeviceMd5(DeviceInfo2.getBuildFingerprint());
        di.setKey(this.randomKey);
        return di;
    }

    @Override
    public synchronized void updateDeviceInfo(DeviceInfo di) {
        DeviceInfoLogger.logInfo(TAG, "updateDeviceInfo更新本地信息....");
        this.deviceInfo = di;
        for (DeviceInfoProvider dip : this.providers) {
            dip.saveDeviceInfo(this.context, this.deviceInfo);
        }
    }

    @Override
    public synchronized DeviceInfo getDeviceInfo() {
        // Stamps the time on the same cached object at each call, so earlier callers see the new
        // time too.
        if (null == this.deviceInfo) {
            this.deviceInfo = createFallbackDeviceInfo();
        }

        this.deviceInfo.setNowTime(System.currentTimeMillis());
        return this.deviceInfo;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void init(DeviceInfoCallback callback, String platform) {
        long el = System.currentTimeMillis();
        this.callback = callback;
        this.initStorage(platform);
        DeviceInfoLogger.logInfo(TAG, "deviceInfo initController complete");
        DeviceInfo di = this.collectDeviceInfo();
        if (this.callback != null) {
            this.callback.fillUmengId(this.context, di);
        }

        DeviceInfoLogger.logInfo(TAG, "deviceInfo created from utils complete");
        this.providerInfos.clear();
        for (DeviceInfoProvider dip : this.providers) {
            DeviceInfo tdi = dip.loadDeviceInfo(this.context);
            this.providerInfos.add(tdi);
            mergeDeviceInfo(di, tdi);
        }

        DeviceInfoLogger.logInfo(TAG, "deviceInfo verb complete");
        this.updateDeviceInfo(di);
        if (this.callback != null) {
            this.callback.uploadIfDue();
        }

        el = System.currentTimeMillis() - el;
        DeviceInfoLogger.logInfo(TAG, "deviceInfo init complete,initTime = " + el);
    }
}
