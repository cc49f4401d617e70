/*
 * Length 0 maps to ToastUtils' short duration; any other value maps to long.
 */
package dalsanex.ixrovik.elder.utils

import android.content.Context

object MessageToast {

    fun showMessage(context: Context, msg: String, length: Int = 0) {
        ToastUtils.showToast(context, msg, if (length == 0) 0L else 1L)

    }
}
