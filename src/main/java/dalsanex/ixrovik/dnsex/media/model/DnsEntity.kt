/*
 * Holds the DNS playback state of one item, kept in a MusicItem's extras under one key. The
 * dnsEntity getter stores a new DnsEntity when none is found, so callers never get null.
 */
package dalsanex.ixrovik.dnsex.media.model

import dalsanex.ixrovik.mediaplayer.base.MusicItem
import java.io.Serializable

/**
 * 播放条目的DNS状态（切换后的地址、计数重置、IP切换、地址过期）
 */
class DnsEntity : Serializable {
    var playUrlChangeDns: String? = null
    var needResetCount: Boolean = false
    var needChangeIp: Boolean = false
    var notGetEntityPath: Boolean = false
    var playUrlPastDue: Boolean = false
}

private const val KEY_DNS_ENTITY = "dns_entity"

/**
 * 存在条目的extras中，首次读取时创建
 */
val MusicItem<*>.dnsEntity: DnsEntity
    get() = getExtra(KEY_DNS_ENTITY, null) as DnsEntity?
        ?: DnsEntity().also { putExtra(KEY_DNS_ENTITY, it) }
