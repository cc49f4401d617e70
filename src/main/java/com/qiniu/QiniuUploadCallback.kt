package com.qiniu

import org.json.JSONObject

abstract class QiniuUploadCallback {
    abstract fun onSuccess(jsonObject: JSONObject)
    abstract fun onFailure(error: String)
}
