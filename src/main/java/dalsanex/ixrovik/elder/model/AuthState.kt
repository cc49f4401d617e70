/*
 * Serializable auth outcome pairing a status (SUCCESS, FAILURE or CANCEL) with an optional token.
 */
package dalsanex.ixrovik.elder.model

import androidx.annotation.IntDef
import java.io.Serializable

class AuthState @JvmOverloads constructor(@Status var status : Int, var baseToken: AuthBaseToken? = null): Serializable {

    companion object {
        private const val serialVersionUID:Long = 8925110665433914584L

        const val SUCCESS = 0

        const val FAILURE = 1

        const val CANCEL = 2
    }

    @IntDef(value = [SUCCESS, FAILURE, CANCEL])
    @Retention(AnnotationRetention.SOURCE)
    annotation class Status
}
