/*
 * Picks a media item's play URL and, when a new URL arrives, updates it together with the dns
 * flags stored on the item.
 */
package playback.dns

import app.util.StringUtils
import dalsanex.ixrovik.dns.DnsManager
import dalsanex.ixrovik.dnsex.media.model.dnsEntity
import dalsanex.ixrovik.mediaplayer.base.MusicItem

/**
 * 播放地址解析工具
 */
object PlayUrlResolver {

    /**
     * 解析URL中的基础域名
     */
    fun resolveDnsUrl(url: String?): String? {
        return DnsManager.extractHost(url)
    }

    /**
     * 获取当前可用的播放地址
     * 优先返回切换DNS后的播放地址
     */
    fun getActualPlayUrl(item: MusicItem<*>): String? {
        return item.dnsEntity.playUrlChangeDns ?: item.playUrl
    }

    /**
     * 地址变更同步处理
     */
    fun updatePlayUrl(item: MusicItem<*>, newUrl: String?) {
        // A non-blank URL replaces playUrl and clears needChangeIp and notGetEntityPath; a blank
        // or null one leaves playUrl unchanged.
        if (StringUtils.isNotNilOrBlank(newUrl)) {
            val oldBase = DnsManager.extractHost(item.playUrl)
            val newBase = DnsManager.extractHost(newUrl)
            // 新旧地址的域名均有效且不同时需要重置计数
            item.dnsEntity.needResetCount =
                StringUtils.isNotNilOrBlank(oldBase) && StringUtils.isNotNilOrBlank(newBase) && oldBase != newBase
            item.dnsEntity.needChangeIp = false
            item.dnsEntity.notGetEntityPath = false
            item.playUrl = newUrl
        } else {
            // 新地址无效时需要进行IP切换操作
            item.dnsEntity.needResetCount = false
            item.dnsEntity.needChangeIp = true
            item.dnsEntity.notGetEntityPath = true
        }

        // On both paths the item is no longer marked past due.
        item.dnsEntity.playUrlPastDue = false
    }
}
