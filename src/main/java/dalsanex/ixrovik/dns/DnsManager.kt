/*
 * Rewrites request URLs to alternative DNS addresses from a DnsConfig provider, rotating through
 * cached per-host address lists and remembering the last pick per host. init loads the provider's
 * rules, HTTPS domains, timeouts and host-to-address mappings; before that a lazily created
 * NullDnsConfig stands in. pickDns advances the remembered index, getCachedAddress reuses it while
 * fresh, and resolve returns that result or the original URL, upgrading either to https for listed
 * domains. isAllowed screens group indexes against semicolon-separated rules taken from the
 * provider's host and baseDns values.
 */
package dalsanex.ixrovik.dns

import dalsanex.ixrovik.dns.model.DnsData
import dalsanex.ixrovik.dns.model.LastDnsData
import dns.DnsConfig
import dns.NullDnsConfig
import kotlin.math.abs

object DnsManager {
    // DNS 缓存更新间隔（秒）
    private var invalidTimeSeconds: Long = 300
    /**
     * Seconds a lastUsed pick stays reusable in getCachedAddress; with 180, a pick made 200000 ms
     * ago is discarded.
     */
    private var lastUseTimeoutSeconds: Long = 180
    var sampleRatio: Double = 0.3
        private set

    /**
     * Substrings whose presence in an http URL makes upgradeToHttps switch it to https; filled
     * from the provider's ipList without duplicates.
     */
    private val httpsDomains = mutableListOf<String>()
    /**
     * Host to candidate address list, filled by init and getDnsCount; lastUsed stores an index
     * into these lists.
     */
    private val dnsCache = mutableMapOf<String, List<DnsData>>()
    private val lastUsed = mutableMapOf<String, LastDnsData>()
    private var primaryStrategy: String? = null
    private var secondaryStrategy: String? = null
    /**
     * When false, extractHost returns null, so every host-based lookup finds nothing.
     */
    private var enabled: Boolean = true

    private var provider: DnsConfig? = null
    private val defaultProvider by lazy { NullDnsConfig() }

    private fun getProvider(): DnsConfig {
        return provider ?: defaultProvider
    }

    private fun loadSecondaryStrategy() {
        secondaryStrategy = getProvider()?.baseDns
    }

    private fun loadPrimaryStrategy() {
        primaryStrategy = getProvider()?.host
    }

    private fun loadHttpsDomains() {
        getProvider()?.ipList?.forEach {
            if (!httpsDomains.contains(it)) httpsDomains.add(it)
        }
    }

    /**
     * The literal text "null" in any letter case also counts as blank.
     */
    private fun isBlank(value: String?): Boolean = value.isNullOrEmpty() || "null".equals(value, ignoreCase = true)

    // 全角符号转为半角，去掉『』并去除首尾空白
    private fun normalizeRule(value: String?): String? {
        if (value == null) return null
        return value.replace("【", "[").replace("】", "]").replace("！", "!").replace("：", ":")
            .replace(Regex("[『』]"), "")
            .trim { it <= ' ' }
    }

    /**
     * Matches a plain integer rule exactly, or an interval whose brackets set its ends: "(2,5]"
     * matches 3..5, "[2,5)" matches 2..4. Unparsable bounds become 0; a comma rule with other
     * delimiters or not exactly two parts matches nothing.
     */
    private fun matchesRule(groupIndex: Int, rule: String?): Boolean {
        if (isBlank(rule)) return false
        val r = normalizeRule(rule) ?: return false
        if (r.contains(",") && r.length >= 3) {
            val range = r.substring(1, r.length - 1).split(",")
            if (range.size != 2) return false
            val left = range[0].trim { it <= ' ' }.toIntOrNull() ?: 0
            val right = range[1].trim { it <= ' ' }.toIntOrNull() ?: 0
            if (r.startsWith("[") && r.endsWith("]")) return groupIndex in left..right
            if (r.startsWith("(") && r.endsWith("]")) return groupIndex in left + 1..right
            if (r.startsWith("[") && r.endsWith(")")) return groupIndex in left..<right
            if (r.startsWith("(") && r.endsWith(")")) return groupIndex in (left + 1)..<right
            return false
        }
        return r == groupIndex.toString()
    }

    fun upgradeToHttps(url: String?): String? {
        // Empty input and https URLs pass through unchanged.
        if (url.isNullOrEmpty() || url.startsWith("https")) return url
        if (httpsDomains.isEmpty()) {
            loadHttpsDomains()
            if (httpsDomains.isEmpty()) return url
        }
        for (domain in httpsDomains) {
            // Replaces the first "http" in the string, which is the scheme when the URL starts
            // with http.
            if (url.contains(domain)) return url.replaceFirst("http".toRegex(), "https")
        }
        return url
    }

    /**
     * One entry per cached address, with every occurrence of domain in the URL replaced by that
     * address, so its address field holds a whole URL; empty when the host is not cached.
     */
    private fun buildCandidates(originUrl: String?, domain: String?): MutableList<DnsData> {
        val result = mutableListOf<DnsData>()
        if (originUrl.isNullOrEmpty() || domain.isNullOrEmpty()) return result
        dnsCache[domain]?.forEach { dns ->
            result.add(DnsData(originUrl.replace(domain, dns.address), dns.invalidTime, dns.groupIndex))
        }
        return result
    }

    fun clearLastUsed(session: String?) {
        val host = extractHost(session)
        if (host.isNullOrEmpty()) return
        lastUsed.remove(host)
    }

    fun extractHost(session: String?): String? {
        if (!enabled || session.isNullOrEmpty()) return null
        val start = session.indexOf("//")
        if (start < 0) return null
        val end = session.indexOf("/", start + 2)
        if (end <= start + 2) return null
        return session.substring(start + 2, end)
    }

    fun pickDns(session: String?, groupIndex: Int): DnsData? {
        if (session.isNullOrEmpty()) return null
        val host = extractHost(session)
        if (host.isNullOrEmpty()) return null
        val urls = buildCandidates(session, host)
        if (urls.isNotEmpty()) {
            var index = 0
            lastUsed[host]?.let {
                // Moves to the entry after the last pick and wraps to 0 at the end: with 3
                // candidates and lastIndex 2, index becomes 0.
                if (it.lastIndex + 1 < urls.size) index = it.lastIndex + 1
            }

            dnsCache[host]?.let {
                // A chosen entry from another group whose stamp is older than getInvalidTimeMillis
                // gets its invalidTime reset to now.
                if (index < it.size && it[index].groupIndex != groupIndex) {
                    if (abs(System.currentTimeMillis() - it[index].invalidTime) > getInvalidTimeMillis()) {
                        it[index].invalidTime = System.currentTimeMillis()
                        dnsCache[host] = it
                    }
                }
            }

            // Recorded so getCachedAddress can return this pick and the next pickDns moves past
            // it.
            lastUsed[host] = LastDnsData(System.currentTimeMillis(), index)
            return urls[index]
        }
        return null
    }

    /**
     * Returns the rewritten URL of the last pick while it is younger than lastUseTimeoutSeconds;
     * an expired pick has its invalidTime zeroed. Every path that returns null drops the lastUsed
     * record, so the next pickDns starts from index 0.
     */
    fun getCachedAddress(session: String?): String? {
        val host = extractHost(session) ?: return null
        if (host.isEmpty()) return null
        lastUsed[host]?.let {
            if (abs(System.currentTimeMillis() - it.lastTime) < lastUseTimeoutSeconds * 1000) {
                val list = buildCandidates(session, host)
                if (it.lastIndex >= 0 && list.isNotEmpty() && it.lastIndex < list.size) {
                    return list[it.lastIndex].address
                }
            } else {
                dnsCache[host]?.let { a ->
                    if (it.lastIndex >= 0 && a.isNotEmpty() && it.lastIndex < a.size) {
                        a[it.lastIndex].invalidTime = 0
                        dnsCache[host] = a
                    }
                }
            }
        }
        lastUsed.remove(host)
        return null
    }

    fun resolve(url: String?): String? {
        val cached = getCachedAddress(url)
        if (isBlank(cached)) return upgradeToHttps(url)
        return upgradeToHttps(cached)
    }

    fun getInvalidTimeMillis(): Long = invalidTimeSeconds * 1000

    fun getDnsCount(session: String?): Int {
        if (!enabled || session.isNullOrEmpty()) return 0
        val host = extractHost(session) ?: return 0
        dnsCache[host]?.let {
            return it.size
        }
        // A null result leaves the cache untouched and yields 0; an empty list is cached and
        // yields 0.
        getProvider().resolveDns(host)?.let {
            dnsCache[host] = it
            return it.size
        }
        return 0
    }

    fun init(provider: DnsConfig) {
        this.provider = provider
        loadPrimaryStrategy()
        loadSecondaryStrategy()
        loadHttpsDomains()
        // Each non-null provider setting replaces the current value, otherwise the earlier value
        // is kept.
        invalidTimeSeconds = getProvider().expireTime ?: invalidTimeSeconds
        lastUseTimeoutSeconds = getProvider().cacheTtl ?: lastUseTimeoutSeconds
        sampleRatio = getProvider().latencyMs ?: sampleRatio

        // Mappings are merged, so hosts cached earlier but absent from this provider remain.
        getProvider().forEachDnsMapping { baseDns, dnsData ->
            dnsCache[baseDns] = dnsData
        }
    }

    /**
     * Module 1 uses the host rules, module 2 the baseDns rules, and any other module is refused.
     * Blank rules are reloaded once, and refused if still blank. Any matching rule refuses the
     * group: "1;[4,6]" refuses 1, 4, 5 and 6 and allows 2.
     */
    fun isAllowed(groupIndex: Int, module: Int): Boolean {
        if (module == 1 && isBlank(primaryStrategy)) {
            loadPrimaryStrategy()
            if (isBlank(primaryStrategy)) return false
        }
        if (module == 2 && isBlank(secondaryStrategy)) {
            loadSecondaryStrategy()
            if (isBlank(secondaryStrategy)) return false
        }
        val rules = when (module) {
            1 -> normalizeRule(primaryStrategy)
            2 -> normalizeRule(secondaryStrategy)
            else                                 -> return false
        } ?: return false
        rules.split(";").forEach {
            try {
                if (matchesRule(groupIndex, it)) return false
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
