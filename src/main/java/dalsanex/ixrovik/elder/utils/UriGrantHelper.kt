/*
 * Grants read access, or read and write access, on a content URI: addGrantFlags sets the flags on
 * an Intent, and the other two methods call Context.grantUriPermission. All three methods turn
 * writePermission into the same flag set, so write access always comes with read access.
 */
package dalsanex.ixrovik.elder.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import compat.IntentQuery

object UriGrantHelper {
    private val IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    private val AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

    /**
     * 给URI添加授予标志
     */
    fun addGrantFlags(intent: Intent, writePermission: Boolean) {
        intent.addFlags(
            if (writePermission) Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION else Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
    }

    /**
     * 向Intent的解析者授予权限
     */
    fun grantToResolvers(
        context: Context,
        intent: Intent,
        uri: Uri,
        writePermission: Boolean
    ) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT. A package that
        // appears in several results is granted once for each result, because no results are
        // merged.
        val resolveInfos = IntentQuery.queryIntentActivities(context.packageManager, intent, PackageManager.MATCH_DEFAULT_ONLY)
        resolveInfos.forEach {
            val packageName = it.activityInfo.packageName
            grantUriToPackage(context, packageName, uri, writePermission)
        }
    }

    /**
     * 向指定包授予URI权限
     */
    fun grantUriToPackage(
        context: Context,
        packageName: String,
        uri: Uri,
        writePermission: Boolean
    ) {
        context.grantUriPermission(
            packageName,
            uri,
            if (writePermission) Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION else Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
    }
}
