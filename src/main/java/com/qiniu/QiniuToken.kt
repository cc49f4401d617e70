package com.qiniu

/** Upload token answer of the app server: `{status, msg, token}`. */
class QiniuToken {
    var status: Int = -1
    var msg: String? = null
    var token: String? = null
}
