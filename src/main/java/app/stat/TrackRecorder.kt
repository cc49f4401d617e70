/*
 * Records page visits and API request results as semicolon-terminated text entries in numbered,
 * per-user files under a statistics directory, and uploads those files gzip-compressed to a
 * monitor host. The public record and upload methods run on the caller's thread. They only check
 * the mode, build an entry string and post a Message to a background HandlerThread. TrackHandler
 * then does every file write, rollover and upload on that thread, so the shared streams and
 * current-file fields are only touched there. Initialization reads account identity and strategy
 * overrides, starts a cleaner thread and then the handler thread.
 */
package app.stat

import app.elder.account.Account
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import base.AppContext
import config.AppInfo
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.zip.GZIPOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import app.strategy.StrategyRepository
import app.util.IdCodec
import app.util.ImageUtils
import app.util.UserAgentUtils
import app.util.getStorageDir

/**
 * 应用运行记录，上报前记录到本地文件
 * type 0 不写 1 页面 2 接口 3全量
 */
object TrackRecorder {

    /**
     * Size in bytes (40960, i.e. 40 KB) at which a log file stops taking entries and the next
     * numbered file is opened.
     */
    private const val MAX_FILE_SIZE = 40960

    /**
     * Only the keys matter here (all values are empty strings); isKnownPath tests membership.
     */
    private val knownPaths = mutableMapOf<String, String>() // 已知的request路径
    /**
     * Refreshed from Account by CacheCleaner and getCurrentLogFilePath, and every directory path
     * is built from it; a value of 0 makes those methods skip creating or writing files.
     */
    private var userId: Long
    private val statisticsDir: String
    /**
     * With lastPageTime, lets recordPageTrack drop a repeat of the same page within 400 ms.
     */
    private var lastPageId = ""
    private var lastPageTime = 0L
    private var mHandlerThread: HandlerThread? = null
    private var mHandler: TrackHandler? = null

    //根据策略设置变化的值
    private var mLogMode = 3 // 小于1为不记录，3 全量上传，2 仅wifi上传
    /**
     * Directory file count at which rolling to a new file deletes the lowest-numbered one;
     * overridden by the "uploadSizeLimit" strategy.
     */
    private var mMaxFileSize = 5 // 默认为5个
    private var mToken: String?
    private var mImei: String?
    private var mWiFiInterval = 60 * 10 * 1000
    /**
     * Both intervals default to 600000 ms (60 * 10 * 1000, ten minutes) and take strategy
     * overrides in init.
     */
    private var mMobileInterval = 60 * 10 * 1000

    init {
        knownPaths["/yyting/bookclient/ClientAddConllection.action"] = ""
        knownPaths["/yyting/bookclient/ClientGetConllectionBooks.action"] = ""
        knownPaths["/yyting/bookclient/ClientAddRecentListen.action"] = ""
        knownPaths["/yyting/bookclient/ClientGetRecentListenBooks.action"] = ""
        knownPaths["/yyting/notify/getUnreadMsg.action"] = ""
        knownPaths["/yyting/notify/GetValidNotify.action"] = ""
        knownPaths["/yyting/userclient/ClientGetStrategy.action"] = ""
        knownPaths["/yyting/userclient/ClientGetAllStrategy.action"] = ""
        knownPaths["/upload/roadmap"] = ""
        knownPaths["/upload/event"] = ""
        knownPaths["/yyting/system/config.action"] = ""

        mToken = Account.getToken()
        mImei = Account.getDeviceId()
        userId = Account.getUserId()
        val context = AppContext.getApplication()
        statisticsDir = getStorageDir(context).path + File.separator + "statistics" + File.separator
        // Each strategy replaces its default only when the strategy exists and its incDecValue is
        // non-null.
        StrategyRepository.findStrategy("logWriteUpload")?.let {
            mLogMode = it.incDecValue?.toInt() ?: mLogMode
        }
        StrategyRepository.findStrategy("wifiUploadInterval")?.let {
            mWiFiInterval = it.incDecValue?.toInt() ?: mWiFiInterval
        }
        StrategyRepository.findStrategy("mobieUploadInterval")?.let {
            mMobileInterval = it.incDecValue?.toInt() ?: mMobileInterval
        }
        StrategyRepository.findStrategy("uploadSizeLimit")?.let {
            mMaxFileSize = it.incDecValue?.toInt() ?: mMaxFileSize
        }

        // 启动历史存储清理
        CacheCleaner().start()
        // 启动后台处理线程、handler
        mHandlerThread = HandlerThread("statistics")
        // The handler is bound to the started thread's looper; if no looper is available, mHandler
        // stays null and every public record or upload call returns early.
        mHandlerThread?.start()
        mHandlerThread?.looper?.let { mHandler = TrackHandler(it) }
    }

    /**
     * Each stream appends to its paired File, and the File is kept so its length can be checked
     * before each write.
     */
    private var pageStream: FileOutputStream? = null
    private var pageFile: File? = null
    private var apiStream: FileOutputStream? = null
    private var apiFile: File? = null

    private fun closeStreams() {
        try {
            pageStream?.close()
            pageStream = null
            apiStream?.close()
            apiStream = null
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 上传并删除日志文件
     * @param type: 1 页面 2 接口 3全量
     */
    private fun cleanOldFiles(type: Int, upload: Boolean) {
        // Closing first means files about to be uploaded and deleted are no longer open for
        // appending; the next write reopens through openLogFile.
        closeStreams()
        // type is a bitmask: 0x02 selects API files and 0x01 page files, so 3 selects both (3 and
        // 0x02 = 2 > 0).
        if (type and 0x02 > 0) {
            val apiRootDir = File("$statisticsDir$userId/api")
            if (apiRootDir.exists()) {
                val dir = apiRootDir.absolutePath
                deleteOldFiles("api", dir, upload)
            }
        }
        if (type and 0x01 > 0) {
            val pageRootDir = File("$statisticsDir$userId/page")
            if (pageRootDir.exists()) {
                val dir = pageRootDir.absolutePath
                // Page files are sent with type "path", one of the two typePath values uploadFile
                // sends.
                deleteOldFiles("path", dir, upload)
            }
        }
    }

    /**
     * 断点上传，并删除已上传文件
     */
    private fun deleteOldFiles(type: String, dir: String, upload: Boolean) {
        try {
            val rootFile = File(dir)
            if (rootFile.exists()) {
                // At most two files are handled per call, taken in listFiles order, which is
                // unsorted. So with five files only two are sent, and not necessarily the
                // lowest-numbered ones.
                rootFile.listFiles()?.takeIf { it.isNotEmpty() }?.let { files ->
                    var fileCount = files.size
                    if (fileCount > 2) {
                        fileCount = 2
                    }

                    for (i in 0 until fileCount) {
                        // uploadFile always runs first. The file is then deleted when the server
                        // returns status 0, or unconditionally when upload is true.
                        if (uploadFile(type, files[i]) == 0 || upload) {
                            files[i].delete()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 清理非当前用户的目录
     */
    class CacheCleaner : Thread() {
        /**
         * Re-reads the user id into the shared field and deletes every entry in the statistics
         * directory whose name differs from it; with id 0 nothing is deleted.
         */
        override fun run() {
            userId = Account.getUserId()
            if (userId == 0L) {
                return
            }
            val rootDir = File(statisticsDir)
            if (rootDir.exists()) {
                rootDir.listFiles()?.also { files ->
                    for (file in files) {
                        if (file.name != userId.toString()) {
                            ImageUtils.deleteFile(file)
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the user's api and page subdirectories if missing; id 0 creates nothing.
     */
    private fun ensureUserDirs(userId: Long) {
        if (userId == 0L) {
            return
        }
        File("$statisticsDir$userId/api").let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        File("$statisticsDir$userId/page").let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    /**
     * 寻找可写入的日志文件,大小为小于40KB，按序号命名
     */
    private fun getCurrentLogFilePath(type: Int, isFull: Boolean): String {
        // Returns "" when the user id is 0. FileOutputStream on that path then throws an
        // IOException that openLogFile catches, leaving the stream null, so the entry is dropped.
        userId = Account.getUserId()
        if (userId == 0L) {
            return ""
        }
        ensureUserDirs(userId)

        // Type 1 uses the page directory; any other type uses the api directory.
        val deviceDir = if (type == 1) File("$statisticsDir$userId/page") else File("$statisticsDir$userId/api")
        val files = deviceDir.list()
        val size = if (files?.isNotEmpty() == true) files.size else 0
        return if (files == null || files.isEmpty()) {
            "${deviceDir.absolutePath}/1"
        } else {
            // Names sort numerically, with non-numeric names counting as 0. For example
            // ["2","10","1"] becomes ["1","2","10"], so the last element is the newest file.
            files.sortBy { it.toIntOrNull() ?: 0 }
            val lastFile = File(deviceDir, files[files.size - 1])
            // Keeps appending to the newest file while it is under 40960 bytes, unless isFull
            // forces a new one. Otherwise the next number is used, e.g. newest "10" gives
            // ".../11".
            if (lastFile.length() < MAX_FILE_SIZE && !isFull) {
                lastFile.absolutePath
            } else {
                "${deviceDir.absolutePath}${File.separatorChar}${lastFile.name.toInt() + 1}".also {
                    // With mMaxFileSize files already present, the lowest-numbered one is deleted
                    // as the new path is chosen. For example, files 1..5 with limit 5 remove 1 and
                    // return 6.
                    if (size >= mMaxFileSize) {
                        File(deviceDir, files[0]).delete()
                    }
                }
            }
        }
    }

    /**
     * Converts milliseconds to whole seconds and subtracts a fixed constant, so entries carry a
     * smaller relative seconds value.
     */
    private fun getCurTime(time: Long): Long = time / 1000 - 1469980800

    /**
     * 压缩
     */
    private fun compress(data: ByteArray): ByteArray? {
        val bos = ByteArrayOutputStream()
        var gzip: GZIPOutputStream? = null
        try {
            // Closing the gzip stream writes its trailer, so it must happen before toByteArray.
            // Any exception yields null, and the close in finally then has no further effect.
            gzip = GZIPOutputStream(bos)
            gzip.write(data)
            gzip.flush()
            gzip.close()
            return bos.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                gzip?.close()
            } catch (ignore: Exception) {
            }
        }
        return null
    }

    private fun openLogFile(type: Int, isFull: Boolean) {
        try {
            val path = getCurrentLogFilePath(type, isFull)
            if (type == 1) {
                pageFile = File(path)
                pageStream = FileOutputStream(pageFile, true)
            } else {
                apiFile = File(path)
                apiStream = FileOutputStream(apiFile, true)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Concatenates the lines without their terminators, so line breaks are not uploaded; entries
     * stay separated by their trailing ';'. A read failure before sb is built yields an empty
     * array.
     */
    private fun readFileBytes(path: String): ByteArray {
        val file = File(path)
        val sl = ArrayList<String>()
        var br: BufferedReader? = null
        var sb: StringBuffer? = null
        try {
            br = BufferedReader(FileReader(file))
            var s = br.readLine()
            var ns = 0
            while (s != null) {
                sl.add(s)
                ns += s.length
                s = br.readLine()
            }
            sb = StringBuffer(ns)
            var i = 0
            val n = sl.size
            while (i < n) {
                sb.append(sl[i])
                i++
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                br?.close()
            } catch (ignore: IOException) {
            }
        }
        return (sb ?: StringBuffer()).toString().toByteArray()
    }

    /**
     * 开始上传文件
     * @param typePath "path" 页面访问记录 "api" 接口请求记录
     * @param file 文件
     * @return 0 成功 其他失败
     */
    private fun uploadFile(typePath: String, file: File): Int {
        val urlName = "${AppInfo.getMonitorHost()}/upload/roadmap?type=$typePath&isGzip=1&token=${Account.getToken()}&imei=${Account.getDeviceId()}"
        val zipFile = file.absolutePath
        // A null compression result counts as a failed upload (1), so deleteOldFiles keeps the
        // file unless forced.
        val gzipBytes = compress(readFileBytes(zipFile)) ?: return 1

        val mediaType = "application/octet-stream;charset=utf-8"
        val requestBody = gzipBytes.toRequestBody(mediaType.toMediaType())
        // The call is synchronous, which is acceptable because uploads run on the handler thread.
        // The default User-Agent is replaced by the app's own.
        val okHttpClient = OkHttpClient()
        var request: Request = Request.Builder()
                .url(urlName).removeHeader("User-Agent")
                .addHeader("User-Agent", UserAgentUtils.getUserAgent(AppContext.getApplication())).post(requestBody).build()
        try {
            // use closes the response. The result is the JSON "status" when present. A non-2xx
            // reply, an empty body, a missing status, unparsable JSON or any exception all return
            // 1.
            okHttpClient.newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                val result = response.body!!.string()
                if (ImageUtils.isEmpty(result)) {
                    return 1
                }
                val resultRst = JSONObject(result)
                if (!resultRst.isNull("status")) {
                    return resultRst.getInt("status")
                }
            }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * Opens the stream lazily on first write. When the current file has grown past MAX_FILE_SIZE,
     * it flushes, closes and reopens with isFull = true so a new numbered file is chosen. Entries
     * are appended back to back.
     */
    private fun writeRecordFor(type: Int, item: String) {
        try {
            if (type == 1) {
                if (pageStream == null) {
                    openLogFile(type, false)
                } else {
                    if (pageFile != null && pageFile!!.length() > MAX_FILE_SIZE) {
                        pageStream?.flush()
                        pageStream?.close()
                        pageStream = null
                        openLogFile(type, true)
                    }
                }
                pageStream?.write(item.toByteArray())
            } else {
                if (apiStream == null) {
                    openLogFile(type, false)
                } else {
                    if (apiFile != null && apiFile!!.length() > MAX_FILE_SIZE) {
                        apiStream?.flush()
                        apiStream?.close()
                        apiStream = null
                        openLogFile(type, true)
                    }
                }
                apiStream?.write(item.toByteArray())
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 接口访问记录，上报
     * @param apiId       请求的接口
     * @param status      请求返回的http状态
     * @param ip          请求的服务器ip
     * @param time        请求发起的时间（毫秒）
     * @param duration    http请求的完整时长（从发起到http response回)
     * @param error       http请求错误码
     * @param request_size 请求包大小
     */
    fun recordApiTrack(apiId: String, status: Int, ip: String, time: Long, duration: Int, error: Int, request_size: Int) {
        // A mode below 1 disables recording of both entry kinds.
        if (mLogMode < 1) {
            Log.e("APPTrack", "startRecordTrack mLogMode为不记录")
            return
        }

        if (mHandler == null) {
            Log.e("APPTrack", "startRecordTrack mHandler=null 请检查!!")
            return
        }
        val item = "$apiId||$status|$ip|${getCurTime(time)}|$duration|$error|$request_size;"
        // Falls back to a plain Message if obtainMessage yields null; what = 2 routes the entry to
        // the API file.
        val message = if (mHandler?.obtainMessage() == null) Message() else mHandler!!.obtainMessage()
        message.what = 2
        message.obj = item
        mHandler!!.sendMessage(message)
    }

    /**
     * 打开新的界面时，上报
     * @param pageId     被打开的界面id
     * @param pageParam  界面打开的参数，没有为空
     */
    fun recordPageTrack(pageId: String, pageParam: String?) {
        if (mLogMode < 1) {
            Log.e("APPTrack", "startRecordTrack mLogMode为不记录")
            return
        }
        if (pageId.isEmpty()) {
            Log.e("APPTrack", "startRecordTrack pageId=null 请检查!!")
            return
        }
        if (mHandler == null) {
            Log.e("APPTrack", "startRecordTrack mHandler=null 请检查!!")
            return
        }

        val thisPageTime = System.currentTimeMillis()
        val time = thisPageTime - lastPageTime
        // A repeat of the last page id less than 400 ms after it is dropped. For example, A at
        // 1000 then A at 1300 gives 300 < 400, so it is dropped, while A at 1400 is kept; any
        // other page id is always recorded.
        if (pageId == lastPageId && time < 400) {
            Log.e("APPTrack", "startRecordTrack 400ms内重复记录下面↓这条不会记录trackId=$pageId | param=${pageParam ?: ""}")
            return
        }
        lastPageId = pageId
        lastPageTime = thisPageTime
        // Page entries are "id|seconds|param;", with a null param written as empty.
        val item = "$pageId|${getCurTime(thisPageTime)}|${pageParam ?: ""};"

        val message = if (mHandler?.obtainMessage() == null) Message() else mHandler!!.obtainMessage()
        message.what = 1
        message.obj = item
        mHandler!!.sendMessage(message)
    }

    /**
     * 获取url的path
     * @param url request的url
     */
    fun getUrlPath(url: String): String? {
        if (TextUtils.isEmpty(url)) return null
        val begin = url.indexOf('/', 8)
        return if (begin >= 0) {
            var path = url.substring(begin)
            val endPos = path.indexOf("?")
            if (endPos > 0) {
                path = path.substring(0, endPos)
            }
            path
        } else {
            ""
        }
    }

    /**
     * request的路径是否是上报统计点
     * @param path request的路径
     */
    fun isKnownPath(path: String?) = ! TextUtils.isEmpty(path) && knownPaths.containsKey(path)

    // 上传一次，此方法包含了wifi/mobile，需要策略控制
    fun uploadCachedLogs() {
        // Same as uploadLogs(false), so it obeys the mode and Wi-Fi rules.
        uploadLogs(false)
    }

    /**
     * 上传log文件
     * @param fullUpload true 全量
     */
    fun uploadLogs(fullUpload: Boolean) {
        if (mHandler == null) return
        if (! IdCodec.isNetworkAvailable(AppContext.getApplication())) return
        // && binds tighter than ||. Mode 3 uploads on any network, mode 2 only on Wi-Fi, and
        // fullUpload bypasses the mode but still needs a network.
        if (mLogMode == 3 || mLogMode == 2 && IdCodec.isWifiConnected(AppContext
                        .getApplication()) || fullUpload) {
            val message = mHandler!!.obtainMessage()
            message.what = 3
            // arg1 = 3 selects both page and API files. Message 3 passes upload = false, so files
            // are deleted only on server status 0.
            message.arg1 = 3
            mHandler!!.sendMessage(message)
        }
    }

    /**
     * handler
     */
    class TrackHandler(looper: Looper) : Handler(looper) {
        /**
         * what 1 and 2 append page or API entries, 3 uploads the files selected by the arg1
         * bitmask, and 5 uploads both kinds and deletes them whatever the result.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 写入页面记录
                1 -> {
                    writeRecordFor(1, msg.obj as String)
                }
                // 写入接口记录
                2 -> {
                    writeRecordFor(2, msg.obj as String)
                }
                // 上传文件
                3 -> {
                    cleanOldFiles(msg.arg1, false)
                }
                // 上传并清空全部文件
                5 -> {
                    pageStream?.close()
                    pageStream = null
                    apiStream?.close()
                    apiStream = null
                    cleanOldFiles(3, true)
                }
            }
        }
    }
}
