/*
 * Serializable record holding a last time value and a last index, both mutable.
 */
package dalsanex.ixrovik.dns.model

import java.io.Serializable

data class LastDnsData(
    var lastTime: Long,
    var lastIndex: Int
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 3920725763620156062L
    }
}
