/*
 * Implements DnsConfig as an empty configuration: every property reads as null, forEachDnsMapping
 * never invokes its block, and resolveDns returns null for any base name.
 */
package dns

import dalsanex.ixrovik.dns.model.DnsData

class NullDnsConfig : DnsConfig {
    override val latencyMs: Double?
        get() = null
    override val cacheTtl: Long?
        get() = null
    override val ipList: List<String>?
        get() = null
    override val host: String?
        get() = null
    override val expireTime: Long?
        get() = null

    override fun forEachDnsMapping(
        addMapBlock: (String, List<DnsData>) -> Unit
    ) {
    }

    override val baseDns: String?
        get() = null


    override fun resolveDns(baseDns: String): List<DnsData>? {
        return null
    }
}
