/*
 * Carries a set of device identifiers as plain strings, together with one long timestamp, through
 * getters and setters that store and return each value unchanged. Being Serializable, an instance
 * can be written to and read back from Java object streams, and the fixed serialVersionUID keeps
 * those streams readable while the fields stay compatible. Nothing here fills the fields itself;
 * the caller sets each one before the object is passed on.
 */
package dalsanex.ixrovik.core.udid.info;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * Pinned so that recompiling the class does not change the stream identity; altering this
     * value makes previously written instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8643104104652350799L;
    /**
     * Every String field starts as null and stays null until its setter runs; no setter checks,
     * trims or copies its argument.
     */
    private String  androidId;
    private String  deviceMd5;
    private String  imei;
    private String  imsi;
    private String  key;
    private String  lrid;
    private String  mac;
    /**
     * A primitive long, so an instance whose setter was never called reports 0 here rather than
     * null.
     */
    private long    nowTime;
    private String  oldImei;
    private String  serialNo;
    private String  umengId;

    // OAID唯一标识
    private String oaid;

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceMd5() {
        return deviceMd5;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getKey() {
        return key;
    }

    public String getLrid() {
        return lrid;
    }

    public String getMac() {
        return mac;
    }

    public long getNowTime() {
        return nowTime;
    }

    public String getOaid() {
        return oaid;
    }

    public String getOldImei() {
        return oldImei;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getUmengId() {
        return umengId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceMd5(String deviceMd5) {
        this.deviceMd5 = deviceMd5;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLrid(String lrid) {
        this.lrid = lrid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOldImei(String oldImei) {
        this.oldImei = oldImei;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setUmengId(String umengId) {
        this.umengId = umengId;
    }
}
