/*
 * Opens the package installer when a download the app registered finishes. register must run with
 * the DownloadManager id and file name before the completion broadcast arrives, and the companion
 * keeps both in state shared by all receiver instances. onReceive matches the broadcast id,
 * queries DownloadManager for status and local URI, and starts an install view for an APK, using a
 * FileProvider URI on Android N and later.
 */
package dalsanex.ixrovik.elder.ui.settings.upgrade

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import logging.JumpLogger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class AppDownloadCompleteReceiver : BroadcastReceiver() {

    private val logTag = "DownloadCompleteReceiver"

    companion object DownloadRegistry {
        private val pendingDownloadIds = arrayListOf<Long>()
        private val downloadFileNames = ConcurrentHashMap<Long, String>()

        /**
         * Records an id as awaiting completion and maps it to the file name that is later resolved
         * under the app's external Downloads directory.
         */
        fun register(id: Long, fileName: String) {
            pendingDownloadIds.add(id)
            downloadFileNames[id] = fileName
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            JumpLogger.log(logTag, "complete size=${pendingDownloadIds.size}")
            // A missing extra yields 0, which matches nothing unless 0 was registered; every
            // failure, including a null intent or context hitting !!, lands in the outer catch.
            val downloadId = intent!!.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
            if (!pendingDownloadIds.contains(downloadId)){
                JumpLogger.log(logTag, "Ingnoring unrelated download $downloadId")
                return
            }
            // Removed before the query, so a second broadcast for the same id is ignored even if
            // this one returns early.
            pendingDownloadIds.remove(downloadId)
            val name = downloadFileNames[downloadId]

            val downloadManager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query().apply {
                setFilterById(downloadId)
            }
            val cursor = downloadManager.query(query)
            try {
            if (!cursor.moveToFirst()) {
                JumpLogger.log(logTag, "Empty row")
                return
            }

            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            if (DownloadManager.STATUS_SUCCESSFUL != status) {
                JumpLogger.log(logTag, "download fail")
                return
            }

            val localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))

            if (localUri != null && localUri.endsWith(".apk")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.action = Intent.ACTION_VIEW
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The file is built from the registered name, not from localUri; if no
                    // external files directory is available, the method returns without launching.
                    val rootPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path
                    rootPath ?: return
                    val apkFile = File(rootPath, name)
                    // The authority is the process name plus ".fileprovider" and has to match a
                    // FileProvider declared with that authority for getUriForFile to succeed.
                    val apkUri = FileProvider.getUriForFile(
                        context, context.applicationInfo.processName + ".fileprovider",
                        apkFile
                    )
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    apkUri
                } else {
                    Uri.parse(localUri)
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                // Needed because a receiver's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            } finally {
                cursor.close()
            }
            downloadFileNames.remove(downloadId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
