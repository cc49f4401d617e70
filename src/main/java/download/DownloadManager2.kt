/*
 * Runs a process-wide download queue. enqueue writes or reuses an audio_download_record row and
 * puts a Mission into an ordered in-memory map; schedule moves waiting missions to started up to a
 * fixed limit; run subscribes to transfer on the io scheduler. Progress, completion and failure
 * come back through run into the DAO, the notifier and a serialized event subject, which
 * receiveDownloadEvent filters per mission. The missions map is shared across threads and is read
 * or changed only while synchronized on itself, while DAO writes, events and notifications happen
 * outside that lock. finish, pause and remove each call schedule, so a freed slot is taken by the
 * next waiting mission.
 */
package download

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.download.ApiClient
import app.download.DownloadApi
import app.download.DownloadRecordStore
import app.download.DownloadUtils
import app.download.UserAccount
import app.download.callback.DownloadCallback
import app.download.dao.AudioDownloadDao
import app.download.notify.DownloadNotifier
import app.prefs.SharedPrefs
import base.AppContext
import config.SizeCheckConfig
import dalsanex.ixrovik.elder.utils.getAudioFile
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord
import dalsanex.ixrovik.lib.download.entity.DownloadEvent
import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import dalsanex.ixrovik.lib.download.entity.DownloadStatus
import dalsanex.ixrovik.lib.download.entity.TemporaryRecord
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger
import util.PathUtils

/**
 * 下载管理：添加、开始、暂停、删除下载任务，发出每个任务的状态事件，
 * 记录保存在表 audio_download_record，文件保存在下载目录（audio_path/<audio_name>.MP3，加密时为加密文件名）。
 * 同时最多下载 [MAX_RUNNING] 个任务，其余排队等待。
 */
class DownloadManager2 private constructor(context: Context) {

    /**
     * Only the application context is held, since this instance lives as long as the process.
     */
    private val appContext: Context = context.applicationContext
    val dao: AudioDownloadDao = AudioDownloadDao.getInstance(appContext)
    private val store = DownloadRecordStore()
    private val preferences: SharedPreferences =
        appContext.getSharedPreferences("download_manager_store", Context.MODE_PRIVATE)
    /**
     * A no-op DownloadCallback until setCallbacks runs, so earlier calls use the interface's
     * default bodies.
     */
    private var callback: DownloadCallback = object : DownloadCallback {}
    private var retryCallback: retry.DownloadCallback? = null
    private val downloadApi: DownloadApi by lazy { ApiClient.getRetrofit().create(DownloadApi::class.java) }
    /**
     * Keyed by missionId and insertion-ordered, so schedule starts waiting missions in the order
     * they were added.
     */
    private val missions = LinkedHashMap<String, Mission>()
    /**
     * toSerialized lets onNext be called at once from several transfer threads and from callers.
     */
    private val events = PublishSubject.create<DownloadEvent>().toSerialized()
    private val changeData = MutableLiveData<Int>()
    /**
     * Each flag change posts a larger number, so LiveData observers always receive a new value.
     */
    private val changeCount = AtomicInteger()

    /**
     * flag and status are the in-memory copy of the record; disposable is the running transfer,
     * which pause and remove dispose.
     */
    private class Mission(val bean: DownloadAudioBean, var flag: Int, var status: DownloadStatus) {
        var disposable: Disposable? = null
    }

    init {
        // 上个进程里未结束的任务不会再继续，记为暂停
        dao.markDownloadingAsPaused()
    }

    /**
     * 下载的钩子（UA、通知、加密文件名、地址刷新、当前用户）与 DNS 重试，由 MainApplication 设置。
     */
    fun setCallbacks(callback: DownloadCallback, retryCallback: retry.DownloadCallback?) {
        this.callback = callback
        this.retryCallback = retryCallback
    }

    /** 当前用户（DownloadCallback.getDelayMillis 为用户 id） */
    private fun userId(): String = callback.getDelayMillis().toString()

    private fun downloadPath(): String =
        SharedPrefs.getString2("app_elder_settings", "setting_download_path", PathUtils.getDownloadsPath())

    /** 同 DownloadAudioRecord.getAudioFile：加密时为加密文件名，否则为 <audio_name>.MP3 */
    private fun filePath(bean: DownloadAudioBean): String =
        if (bean.encrypt == 1) "${bean.audioPath}${File.separator}${bean.encryptAudioName}"
        else "${bean.audioPath}${File.separator}${bean.audioName}.MP3"

    /**
     * Lowercase hex MD5 of the mission id, 32 characters, so the same mission always gets the same
     * encrypted file name.
     */
    private fun encryptName(missionId: String): String =
        MessageDigest.getInstance("MD5").digest(missionId.toByteArray()).joinToString("") { "%02x".format(it) }

    // ---------------------------------------------------------------- events

    private fun post(event: DownloadEvent, flagChanged: Boolean) {
        events.onNext(event)
        // Progress events go only to the subject; flag changes also bump the LiveData counter and
        // send the broadcast.
        if (flagChanged) {
            changeData.postValue(changeCount.incrementAndGet())
            // setPackage limits the broadcast to receivers in this app.
            appContext.sendBroadcast(Intent(DownloadConstants.ACTION_DOWNLOAD_STATE).setPackage(appContext.packageName))
        }
    }

    private fun post(mission: Mission, flagChanged: Boolean) =
        post(DownloadEvent(mission.bean.missionId, mission.flag, mission.status), flagChanged)

    /**
     * Memory is set first, then the record, then the post, so listeners that read the DAO on the
     * broadcast see the new flag.
     */
    private fun setFlag(mission: Mission, flag: Int) {
        mission.flag = flag
        dao.updateDownloadFlag(mission.bean.missionId, flag)
        post(mission, true)
    }

    private fun currentEvent(missionId: String): DownloadEvent {
        // An active mission wins over the database; otherwise the current user's record becomes
        // the event, and with no record a NORMAL event with an empty status is returned.
        synchronized(missions) { missions[missionId] }?.let { return DownloadEvent(missionId, it.flag, it.status) }
        val record = dao.queryFirstRecord(missionId, userId())
            ?: return DownloadEvent(missionId, DownloadFlag.NORMAL, DownloadStatus())
        return DownloadEvent(
            missionId, record.flag,
            DownloadStatus(record.flag == DownloadFlag.COMPLETED, record.downloadSize, record.totalSize)
        )
    }

    /** 任务的状态事件：先发出当前状态，之后每次变化（主线程） */
    fun receiveDownloadEvent(missionId: String): Observable<DownloadEvent> =
        events.filter { it.missionId == missionId }
            .startWith(Observable.fromCallable { currentEvent(missionId) })
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * observe and filterMission return the same stream under other names.
     */
    fun observe(missionId: String): Observable<DownloadEvent> = receiveDownloadEvent(missionId)

    fun filterMission(missionId: String): Observable<DownloadEvent> = receiveDownloadEvent(missionId)

    /** 下载记录的状态每次变化时更新 */
    fun downloadChangeData(): LiveData<Int> = changeData

    // ---------------------------------------------------------------- missions

    inner class MissionBatch internal constructor(private val beans: List<DownloadAudioBean>) {
        fun start() {
            beans.forEach { enqueue(it) }
            // All beans are enqueued before one schedule call, so the earliest in the list take
            // the free slots.
            schedule()
        }
    }

    /**
     * Nothing is enqueued until start is called on the returned batch.
     */
    fun add(bean: DownloadAudioBean): MissionBatch = MissionBatch(listOf(bean))

    fun addMissions(beans: List<DownloadAudioBean>): MissionBatch = MissionBatch(beans)

    fun startDownload(bean: DownloadAudioBean): Observable<String> = Observable.fromCallable {
        enqueue(bean)
        schedule()
        bean.missionId
    }

    /** 记录没有时新建（当前用户、下载目录下每本书一个文件夹、加密时的文件名），有时沿用它的文件位置；任务进入等待 */
    private fun enqueue(bean: DownloadAudioBean) {
        val missionId = bean.missionId
        // A mission already waiting or started is left as it is, so adding it twice does not reset
        // its progress.
        synchronized(missions) {
            val flag = missions[missionId]?.flag
            if (flag == DownloadFlag.WAITING || flag == DownloadFlag.STARTED) return
        }
        val record = dao.queryFirstRecord(missionId, null)
        if (record == null) {
            // Example: type 1 and parentId 42 give the folder <download dir>/1_42.
            bean.audioPath = "${downloadPath()}${File.separator}${bean.type}_${bean.parentId}"
            // callback.isForeground() decides whether a new file is stored under the MD5 name.
            if (callback.isForeground()) {
                bean.encrypt = 1
                bean.encryptAudioName = encryptName(missionId)
            } else {
                bean.encrypt = 0
            }
            dao.insertRecord(bean, DownloadFlag.WAITING, UserAccount.formatUserId(callback.getDelayMillis()))
        } else {
            // An existing record keeps its folder and name choice, so a resumed download writes to
            // the same file.
            bean.audioPath = record.audioPath
            bean.encrypt = record.encrypt
            bean.encryptAudioName = record.encryptAudioName
            dao.updateDownloadFlag(missionId, DownloadFlag.WAITING)
        }
        // Progress starts from the record's downloadSize, or from 0 for a new record.
        val mission = Mission(bean, DownloadFlag.WAITING, DownloadStatus(record?.downloadSize ?: 0, bean.fileSize))
        synchronized(missions) { missions[missionId] = mission }
        post(mission, true)
    }

    private fun schedule() {
        while (true) {
            val next = synchronized(missions) {
                // The count check, the pick and the switch to STARTED happen under one lock, so
                // concurrent schedule calls cannot start the same mission or exceed MAX_RUNNING;
                // with three waiting missions, two start and the third waits for a later schedule
                // call.
                if (missions.values.count { it.flag == DownloadFlag.STARTED } >= MAX_RUNNING) return
                val waiting = missions.values.firstOrNull { it.flag == DownloadFlag.WAITING } ?: return
                waiting.flag = DownloadFlag.STARTED
                waiting
            }
            // setFlag repeats the flag already set in memory so that it is saved and posted.
            setFlag(next, DownloadFlag.STARTED)
            run(next)
        }
    }

    private fun run(mission: Mission) {
        val bean = mission.bean
        // Starting at -1 makes the first status always saved and posted; after that only a change
        // in percent writes the record and updates the notification.
        var percent = -1L
        mission.disposable = transfer(bean)
            .subscribeOn(Schedulers.io())
            .subscribe({ status ->
                mission.status = status
                if (status.percent != percent) {
                    percent = status.percent
                    dao.updateDownloadStatus(bean.missionId, status)
                    post(mission, false)
                    notifyMission(mission, DownloadNotifier.DOWNLOAD_NOTIFICATION_ID)
                }
            }, { error ->
                DownloadUtils.log("${bean.missionId} failed: $error")
                // Any error left after retryWhen marks the mission FAILED.
                finish(mission, DownloadFlag.FAILED, DownloadNotifier.DOWNLOAD_FAILED)
            }, {
                finish(mission, DownloadFlag.COMPLETED, DownloadNotifier.DOWNLOAD_COMPLETE)
            })
    }

    /**
     * 一次下载：先取响应头（长度、修改时间、是否支持断点）并校验，再按 DownloadRecordStore 选出的方式传输；
     * 失败时交给 DNS 重试函数（换 DNS 分组、401 时刷新地址）。
     */
    private fun transfer(bean: DownloadAudioBean): Observable<DownloadStatus> {
        val missionId = bean.missionId
        // defer rebuilds the chain on each subscription, so every retry re-reads the URL, resolves
        // it again and re-registers the record in the store.
        val flow = Observable.defer {
            // 章节列表不带地址：没有地址时先从 entityPath 服务取
            if (bean.audioUrl.isNullOrEmpty()) getUrlManager().refreshUrl(bean)?.let { getUrlManager().updateMissionUrl(missionId, it) }
            // With no retry callback, or a null result from resolve, the bean's own URL is used.
            val url = retryCallback?.resolve(bean.audioUrl) ?: bean.audioUrl
            val record = TemporaryRecord(bean)
            record.url = url
            store.putRecord(missionId, record)
            store.initRecord(missionId, MAX_THREADS, MAX_RETRY,
                filePath(bean), downloadApi, dao)
            // A one-byte range request fetches the headers first; its body is closed at once
            // because only the status and headers are read.
            downloadApi.download("bytes=0-0", url).flatMap { response ->
                (response.body() ?: response.errorBody())?.close()
                // A non-2xx probe throws with the HTTP code, which reaches retryWhen like any
                // other error.
                if (!response.isSuccessful) throw dalsanex.ixrovik.lib.download.function.DownloadTransferException(response.code())
                store.validateResponse(bean, response)
                store.updateRangeSupport(missionId, response)
                // The download type chosen from range support performs the real transfer and emits
                // its statuses.
                store.getDownloadType(missionId).startDownload()
            }
        }
        // Without a retry callback or retry function the flow runs once.
        val retryWhen = retryCallback?.getRetryWhen(bean) ?: return flow
        return flow.retryWhen(retryWhen)
    }

    private fun finish(mission: Mission, flag: Int, notificationId: Int) {
        synchronized(missions) {
            // Ignored when the mission was removed or replaced in the map, or is no longer
            // STARTED, so a late result after a pause or delete cannot overwrite their flag.
            if (missions[mission.bean.missionId] !== mission || mission.flag != DownloadFlag.STARTED) return
        }
        setFlag(mission, flag)
        notifyMission(mission, notificationId)
        // Frees the slot for the next waiting mission.
        schedule()
    }

    private fun notifyMission(mission: Mission, notificationId: Int) {
        if (!callback.isNotificationEnabled()) return
        val status = mission.status
        DownloadNotifier.getInstance().update(
            appContext, notificationId, 0, mission.bean.audioName ?: "",
            status.downloadSize, status.totalSize, "", status.percent.toInt()
        )
    }

    private fun pause(missionIds: List<String>) {
        val paused = synchronized(missions) {
            // Only waiting or started missions are paused; other ids in the list are skipped.
            missionIds.mapNotNull { missions[it] }
                .filter { it.flag == DownloadFlag.WAITING || it.flag == DownloadFlag.STARTED }
                // 先停等待中的，正在下载的停下时就不会让它们接着开始
                .sortedBy { it.flag == DownloadFlag.STARTED }
        }
        paused.forEach {
            // The flag changes under the lock before disposing, so finish treats the mission as
            // not started and ignores any result that still arrives.
            synchronized(missions) { it.flag = DownloadFlag.PAUSED }
            it.disposable?.dispose()
            setFlag(it, DownloadFlag.PAUSED)
        }
        // The notification is cancelled only when no mission is still downloading.
        if (synchronized(missions) { missions.values.none { it.flag == DownloadFlag.STARTED } }) {
            DownloadNotifier.getInstance().cancel()
        }
        // Freed slots may be taken by waiting missions that are not in the list.
        schedule()
    }

    fun pauseMission(missionId: String): Observable<String> = Observable.fromCallable {
        pause(listOf(missionId))
        missionId
    }

    fun pauseAll(beans: List<DownloadAudioBean>): Observable<Int> = Observable.fromCallable {
        pause(beans.map { it.missionId })
        beans.size
    }

    fun stopAll(): Observable<Int> = Observable.fromCallable {
        // Every known mission is passed to pause, and the count includes those that were neither
        // waiting nor started.
        val ids = synchronized(missions) { missions.keys.toList() }
        pause(ids)
        ids.size
    }

    /** 停止任务，删除记录与未完成的文件；deleteFile 时连同下载完成的文件 */
    private fun remove(missionId: String, deleteFile: Boolean) {
        // Taking the mission out of the map first makes finish ignore its late results.
        val mission = synchronized(missions) { missions.remove(missionId) }
        mission?.disposable?.dispose()
        // The .download, .tmp and .lmf side files are deleted even when deleteFile is false; with
        // no record, nothing on disk is touched.
        dao.queryFirstRecord(missionId, null)?.getAudioFile()?.let { file ->
            listOf(".download", ".tmp", ".lmf").forEach { File(file.path + it).delete() }
            if (deleteFile) file.delete()
        }
        dao.deleteRecord(missionId)
        store.removeRecord(missionId)
        // The DELETED event is posted even when there was no mission or record.
        post(DownloadEvent(missionId, DownloadFlag.DELETED, DownloadStatus()), true)
        schedule()
    }

    fun deleteMission(missionId: String, deleteFile: Boolean): Observable<String> = Observable.fromCallable {
        remove(missionId, deleteFile)
        missionId
    }

    fun delete(missionId: String, deleteFile: Boolean): Observable<String> = deleteMission(missionId, deleteFile)

    /** 立即删除（调用方不订阅） */
    fun markContentForDeletion(missionId: String, deleteFile: Boolean) = remove(missionId, deleteFile)

    fun removeMissions(missionIds: List<String>): Observable<Int> = Observable.fromCallable {
        // Always deletes the finished files as well.
        missionIds.forEach { remove(it, true) }
        missionIds.size
    }

    /** 读出当前用户未完成的记录作为任务；其中等待中的开始下载 */
    fun prepareMissions(): Observable<List<DownloadAudioRecord>> =
        dao.queryRecordsByFlag(DownloadFlag.NONE_NO_COMPLETED, userId()).map { records ->
            synchronized(missions) {
                // Missions already in memory keep their live state; only new records are added.
                records.filter { !missions.containsKey(it.missionId) }.forEach {
                    missions[it.missionId] = Mission(beanOf(it), it.flag, DownloadStatus(it.downloadSize, it.totalSize))
                }
            }
            // Starts only the restored missions whose flag is WAITING, up to the limit.
            schedule()
            records
        }

    private fun beanOf(record: DownloadAudioRecord) = DownloadAudioBean().apply {
        type = record.type
        parentId = record.parentId
        parentName = record.parentName
        audioId = record.audioId
        audioName = record.audioName
        audioUrl = record.audioUrl
        audioPath = record.audioPath
        audioSection = record.audioSection
        // The record's totalSize becomes fileSize, the expected total once the mission is
        // enqueued.
        fileSize = record.totalSize
        encrypt = record.encrypt
        encryptAudioName = record.encryptAudioName
    }

    fun getRecord(missionId: String): DownloadAudioRecord? = dao.queryFirstRecord(missionId, userId())

    fun getRecords(parentType: Int, parentId: Long, flag: Int): List<DownloadAudioRecord>? =
        dao.queryRecordsByParent(parentType, parentId, flag, userId())

    // ---------------------------------------------------------------- store and hooks

    fun getStore(): DownloadRecordStore = store

    /**
     * The editor is returned without being applied; the caller must apply or commit it.
     */
    fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor = preferences.edit().putBoolean(key, value)

    /** 记下下载失败的域名与时间 */
    fun updateFailedHost(host: String?): Observable<String> = Observable.fromCallable {
        // A null host is stored under failed_host_null, because a Kotlin string template prints
        // null as text.
        preferences.edit().putLong("failed_host_$host", System.currentTimeMillis()).apply()
        host ?: ""
    }

    inner class Config {
        /**
         * Empty string when callback.getChannelId() returns null.
         */
        val userAgent: String get() = callback.getChannelId() ?: ""
    }

    inner class NotificationHandler {
        fun prepareIntent(context: Context, notificationId: Int, intent: Intent) =
            callback.onActionReceived(context, notificationId, intent)
    }

    inner class UrlManager {
        /** 下载地址过期时从 entityPath 服务取新地址 */
        fun refreshUrl(bean: DownloadAudioBean): String? = callback.getFilePath(bean)

        fun updateMissionUrl(missionId: String, url: String) {
            // Does nothing when the mission is not in memory; otherwise it changes the mission's
            // bean, which transfer reads on the next line.
            val bean = synchronized(missions) { missions[missionId] }?.bean ?: return
            bean.audioUrl = url
            dao.updateAudioDetails(missionId, bean.audioName, bean.audioCover, url, bean.audioPath, bean.audioStrategy.toInt())
        }
    }

    /**
     * Each call returns a new inner object bound to this manager.
     */
    fun getConfig() = Config()

    fun getNotificationHandler() = NotificationHandler()

    fun getUrlManager() = UrlManager()

    /** 内容长度的下限：没有设置，不检查（DNS 重试的 ratio 是失败上报的采样比例，不是长度比例） */
    fun getSizeCheckConfig(): SizeCheckConfig? = null

    companion object {
        /**
         * MAX_RUNNING caps concurrent missions, while MAX_THREADS and MAX_RETRY are passed to
         * DownloadRecordStore.initRecord for each transfer.
         */
        private const val MAX_RUNNING = 2
        private const val MAX_THREADS = 2
        private const val MAX_RETRY = 1

        @Volatile
        private var instance: DownloadManager2? = null

        @JvmStatic
        fun getInstance(context: Context?): DownloadManager2 =
            instance ?: synchronized(this) {
                // Double-checked locking on the volatile field; only the first caller's context is
                // used, and AppContext.getContext() stands in when that context is null.
                instance ?: DownloadManager2(context ?: AppContext.getContext()).also { instance = it }
            }

        @JvmStatic
        fun receiveDownloadState(context: Context?): DownloadManager2 = getInstance(context)
    }
}
