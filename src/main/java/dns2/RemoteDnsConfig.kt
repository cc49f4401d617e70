package dns2

import android.text.TextUtils
import dalsanex.ixrovik.dns.model.DnsData
import dns.DnsConfig
import app.strategy.StrategyRepository

/**
 * Reads DNS settings from StrategyRepository; a missing strategy or value gives null.
 */
class RemoteDnsConfig : DnsConfig {
    /**
     * Parses "a,b;c": segments split on ';' and the segment index is the third DnsData argument.
     * Comma entries within a segment are shuffled, so "a,b;c" gives a and b in random order with
     * index 0, then c with index 1. Null or empty input gives an empty list.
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

    /**
     * The key is "resbackup_" followed by baseDns.
     */
    override fun getBackupDns(baseDns: String): List<DnsData>? {
        return StrategyRepository.instance.findStrategy("resbackup_$baseDns")?.incDecValue
            ?.let { parseDnsList(it) }
    }

    override fun getSuccessSeconds(): Long? {
        // A non-numeric value gives null, the same as a missing strategy.
        return StrategyRepository.instance.findStrategy("resha_success_seconds")?.incDecValue
            ?.toLongOrNull()
    }

    override fun getFailedSeconds(): Long? {
        return StrategyRepository.instance.findStrategy("resha_failed_seconds")?.incDecValue
            ?.toLongOrNull()
    }

    override fun getDownloadRatio(): Double? {
        return StrategyRepository.instance.findStrategy("resha_download_ratio")?.incDecValue
            ?.toDoubleOrNull()
    }

    override fun getDownloadSuccess(): String? {
        return StrategyRepository.instance.findStrategy("resha_download_success")?.incDecValue
    }

    override fun getPlayerSuccess(): String? {
        return StrategyRepository.instance.findStrategy("resha_player_success")?.incDecValue
    }

    override fun getHttpsDomains(): List<String>? {
        return StrategyRepository.instance.findStrategy("resha_https_domain")?.incDecValue
            ?.takeIf { it.isNotEmpty() }
            ?.split(";")
    }

    /**
     * Returns without calling the block when there is no ResFailVersion strategy. Strategies with
     * a null or empty mark are skipped.
     */
    override fun forEachBackupDns(addMapBlock: (String, List<DnsData>) -> Unit) {
        val repository = StrategyRepository.instance
        val model = repository.findExactStrategy("ResFailVersion") ?: return
        val matches = repository.findStrategiesByTypeAndIp(model.type, "resbackup_") ?: return

        matches.forEach { strategy ->
            val mark = strategy.strategyMark ?: return@forEach
            if (mark.isEmpty()) return@forEach
            // Removes every occurrence of "resbackup_", not just a leading one.
            val address = mark.replace("resbackup_", "")
            addMapBlock(address, parseDnsList(strategy.incDecValue))
        }
    }
}
