/*
 * Supplies DNS settings read from StrategyRepository entries. Each property looks up a fixed
 * strategy key and returns its incDecValue, parsed to a number where one is expected, or null when
 * the entry is missing or does not parse. Backup address lists are stored as semicolon-separated
 * groups, and each group may hold comma-separated addresses. parseDnsList turns them into DnsData
 * tagged with the group index, shuffling the addresses inside a group. resolveDns reads one host's
 * list on demand, while forEachDnsMapping walks every backup entry that shares the type of the
 * ResFailVersion strategy.
 */
package dns2

import android.text.TextUtils
import dalsanex.ixrovik.dns.model.DnsData
import dns.DnsConfig
import app.strategy.StrategyRepository

class RemoteDnsConfig : DnsConfig {
    /**
     * The third DnsData argument is the segment's position, so empty segments still use up an
     * index: "a;;b,c" gives a with index 0, then b and c in random order, both with index 2.
     */
    private fun parseDnsList(source: String?): List<DnsData> {
        val resultList = mutableListOf<DnsData>()

        if (source.isNullOrEmpty()) {
            return resultList
        }

        val segments = source.split(";")
        if (segments.isNotEmpty()) {
            segments.forEachIndexed { index, segment ->
                if (TextUtils.isEmpty(segment)) return@forEachIndexed

                if (segment.contains(",")) {
                    val parts = segment.split(",")
                    // Shuffling happens on every parse, so addresses in the same group come back
                    // in a new order on each call.
                    parts.shuffled().forEach { part ->
                        resultList.add(DnsData(part, 0, index))
                    }
                } else {
                    resultList.add(DnsData(segment, 0, index))
                }

            }

        }

        return resultList
    }

    override fun resolveDns(baseDns: String): List<DnsData>? {
        // The key mirrors the prefix stripped in forEachDnsMapping; a missing entry or value
        // yields null, while an empty value yields an empty list.
        return StrategyRepository.findStrategy("resbackup_$baseDns")?.incDecValue
            ?.let { parseDnsList(it) }
    }

    override val cacheTtl: Long? get() {
        return StrategyRepository.findStrategy("resha_success_seconds")?.incDecValue
            ?.toLongOrNull()
    }

    override val expireTime: Long? get() {
        return StrategyRepository.findStrategy("resha_failed_seconds")?.incDecValue
            ?.toLongOrNull()
    }

    override val latencyMs: Double? get() {
        return StrategyRepository.findStrategy("resha_download_ratio")?.incDecValue
            ?.toDoubleOrNull()
    }

    override val baseDns: String? get() {
        return StrategyRepository.findStrategy("resha_download_success")?.incDecValue
    }

    override val host: String? get() {
        return StrategyRepository.findStrategy("resha_player_success")?.incDecValue
    }

    override val ipList: List<String>? get() {
        // An empty value becomes null instead of a list holding one empty string.
        return StrategyRepository.findStrategy("resha_https_domain")?.incDecValue
            ?.takeIf { it.isNotEmpty() }
            ?.split(";")
    }

    override fun forEachDnsMapping(addMapBlock: (String, List<DnsData>) -> Unit) {
        val repository = StrategyRepository
        val model = repository.findExactStrategy("ResFailVersion") ?: return
        // Either lookup returning null ends the walk before addMapBlock is ever called.
        val matches = repository.findStrategiesByTypeAndIp(model.type, "resbackup_") ?: return

        matches.forEach { strategy ->
            val mark = strategy.strategyMark ?: return@forEach
            if (mark.isEmpty()) return@forEach
            // Removing the prefix recovers the host key; replace removes every occurrence, not
            // just the leading one.
            val address = mark.replace("resbackup_", "")
            addMapBlock(address, parseDnsList(strategy.incDecValue))
        }
    }
}
