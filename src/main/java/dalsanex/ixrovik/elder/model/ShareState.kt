/*
 * Serializable share outcome whose status is one of SUCCESS, FAILURE, CANCEL or OTHER.
 */
package dalsanex.ixrovik.elder.model

import androidx.annotation.IntDef
import java.io.Serializable

class ShareState(@Status var status: Int): Serializable {
    @IntDef(value = [SUCCESS,
        FAILURE,
        CANCEL,
        OTHER])
    /**
     * SOURCE retention keeps the status check to compile-time tooling, with nothing kept at
     * runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Status


    companion object {
        private const val serialVersionUID:Long = -7860019155734202199L
        const val SUCCESS = 0
        const val FAILURE = 1
        const val CANCEL = 2
        const val OTHER = 3
    }
}
