package dns

import dalsanex.ixrovik.dns.model.DnsData

/**
 * Where DnsManager reads its backup-address settings.
 */
interface DnsConfig {
    /** Sample ratio of the download switch. */
    val latencyMs: Double?
    /** Seconds a working backup address is reused. */
    val cacheTtl: Long?
    /** Domains that are upgraded to https. */
    val ipList: List<String>?
    /** Excluded-group rules of the player (module 1). */
    val host: String?
    /** Seconds a failed address stays invalid. */
    val expireTime: Long?
    /** Excluded-group rules of the download (module 2). */
    val baseDns: String?

    fun forEachDnsMapping(addMapBlock: (String, List<DnsData>) -> Unit)

    fun resolveDns(baseDns: String): List<DnsData>?
}
