/*
 * Serializable record of a resolved address, its invalidation time and its DNS group index.
 */
package dalsanex.ixrovik.dns.model

import java.io.Serializable

data class DnsData(
    var address: String,
    var invalidTime: Long,
    var groupIndex: Int
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = -837732050647015841L
    }
}
