// Stand-in for the Qiniu upload SDK, which is not served: posts the file to the stub server's upload call.
package com.qiniu

/** Upload token answer of the app server: `{status, msg, token}`. */
class QiniuToken {
    var status: Int = -1
    var msg: String? = null
    var token: String? = null
}
