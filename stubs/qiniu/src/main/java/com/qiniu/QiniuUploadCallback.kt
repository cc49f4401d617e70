// Stand-in for the Qiniu upload SDK, which is not served: posts the file to the stub server's upload call.
package com.qiniu

import org.json.JSONObject

abstract class QiniuUploadCallback {
    abstract fun onSuccess(jsonObject: JSONObject)
    abstract fun onFailure(error: String)
}
