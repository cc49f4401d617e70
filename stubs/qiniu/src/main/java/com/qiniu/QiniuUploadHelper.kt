// Stand-in for the Qiniu upload SDK, which is not served: posts the file to the stub server's upload call.
package com.qiniu

import android.net.Uri
import base.AppContext
import http.HttpClients
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/** Form upload of one file to the storage service with the token the app server gave. */
class QiniuUploadHelper {

    fun upload(token: QiniuToken, uri: Uri, callback: QiniuUploadCallback) {
        val bytes = try {
            AppContext.getContext().contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        } catch (e: Exception) {
            callback.onFailure(e.toString())
            return
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", token.token ?: "")
            .addFormDataPart("file", uri.lastPathSegment ?: "file", bytes.toRequestBody("application/octet-stream".toMediaType()))
            .build()
        HttpClients.getInstance().client.newCall(Request.Builder().url(UPLOAD_URL).post(body).build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = callback.onFailure(e.toString())
                override fun onResponse(call: Call, response: Response) {
                    val text = response.body?.string() ?: ""
                    if (response.isSuccessful) callback.onSuccess(JSONObject(text)) else callback.onFailure(text)
                }
            })
    }

    fun parseKey(jsonObject: JSONObject): String = jsonObject.optString("key")

    companion object {
        val UPLOAD_URL = config.AppInfo.host + "/qiniu/upload"
    }
}
