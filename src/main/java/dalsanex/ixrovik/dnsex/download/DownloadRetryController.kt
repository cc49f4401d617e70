package dalsanex.ixrovik.dnsex.download

import dalsanex.ixrovik.dns.DnsManager
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import c8.n_2
import c8.q_2
import g8.h_2
import java.util.TreeMap
import retry.DownloadCallback

/**
 * 下载重试控制器
 */
open class DownloadRetryController : DownloadCallback {

    override fun isAllowed(position: Int): Boolean {
        return DnsManager.isAllowed(position, 2)
    }

    override fun resolve(url: String): String {
        return DnsManager.resolve(url)
    }

    /**
     * A null bean gets no retry handler.
     */
    override fun getRetryWhen(audioBean: DownloadAudioBean?): h_2<in n_2<Throwable>, out q_2<*>>? {
        return audioBean?.let {
            // A new handler per call keeps retry counts separate for each download.
            DownloadRetryHandler(audioBean) { params ->
                uploadFailEvent(params)
            }
        }
    }

    /**
     * Does nothing by default. Subclasses override it to receive the failure report parameters.
     */
    open fun uploadFailEvent(params: TreeMap<String, String>) {}

    override val ratio: Double
        get() = DnsManager.getRatio()
}
