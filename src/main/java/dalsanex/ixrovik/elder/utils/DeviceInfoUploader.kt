/*
 * Uploads the device record to the server at most once every six hours, and only while a user
 * token is stored; it also copies the Umeng id into a device record. uploadIfDue checks the token
 * and the saved upload time, then runs uploadDeviceInfo on the RxJava io scheduler.
 * uploadDeviceInfo saves a new time only after a response with status 0. It writes the device info
 * back when the server returns a non-empty lrid that differs from the local one. The
 * "last_mate_upload_time" setting links the two: the upload writes it and the interval check reads
 * it.
 */
package dalsanex.ixrovik.elder.utils

import android.content.Context
import android.text.TextUtils
import dalsanex.ixrovik.core.udid.info.DeviceInfo
import dalsanex.ixrovik.elder.model.UserMeta
import app.elder.account2.RemoteApi
import deviceinfo.DeviceInfoCallback
import app.elder.user.UserPrefs
import com.umeng.commonsdk.UMConfigure
import common.DeviceInfoLogger
import deviceid.DeviceInfoManager
import io.reactivex.Emitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable

class DeviceInfoUploader : DeviceInfoCallback {
    private fun uploadDeviceInfo(e: Emitter<Any>) {
        val deviceInfo = DeviceInfoManager.getInstance().deviceInfo
        val response: UserMeta? = RemoteApi.fetchUserMeta(deviceInfo)
        // A null response or a non-zero status leaves the saved time unchanged, so the next
        // uploadIfDue call tries again.
        if (response == null || response.status!= 0) return
        val logTag = DeviceInfoManager.TAG
        DeviceInfoLogger.logInfo(logTag, "deviceInfo uploading...上传成功")
        AppSettings.putLong("last_mate_upload_time", System.currentTimeMillis())
        var needUpdateDeviceInfo = false

        if (!response.lrid.isNullOrEmpty() && response.lrid != deviceInfo.lrid) {
            deviceInfo.lrid = response.lrid
            needUpdateDeviceInfo = true
        }

        if (needUpdateDeviceInfo) {
            DeviceInfoManager.getInstance().updateDeviceInfo(deviceInfo)
            DeviceInfoLogger.logInfo(logTag, "deviceInfo uploading（needUpdateDeviceInfo）...")
        }


    }

    override fun uploadIfDue() {
        val userToken = UserPrefs.getToken()
        if (userToken.isNullOrEmpty()) {
            return
        }

        val lastMateUploadMillis = AppSettings.getLong("last_mate_upload_time", 0L)
        // abs treats a saved time ahead of the clock the same as one behind it, so a clock set
        // back by two hours still counts as two hours elapsed.
        val intervalMillis = Math.abs(System.currentTimeMillis() - lastMateUploadMillis)
        val logTag = DeviceInfoManager.TAG
        // 6 * 60 * 60 * 1000 is 21,600,000 ms, which is six hours; the L suffix keeps the product
        // a Long.
        if (intervalMillis < (6 * 60 * 60 * 1000L)) {
            DeviceInfoLogger.logInfo(logTag, "deviceInfo uploading...在间隔时间内，不上传")
            return
        }

        DeviceInfoLogger.logInfo(logTag, "deviceInfo uploading...")
        // The upload runs on the io scheduler, so uploadIfDue returns before the network call
        // finishes.
        Observable.create<Any> { o ->
            uploadDeviceInfo(
                o
            )
        }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    override fun fillUmengId(mAppContext: Context, mNormalDeviceInfo: DeviceInfo) {
        val umid = UMConfigure.getUMIDString(mAppContext)
        if (!TextUtils.isEmpty(umid)) {
            mNormalDeviceInfo.umengId = umid
        }
    }
}
