/*
 * Connects the download library's retry callback to DnsManager. It answers permission checks with
 * position and 2, and resolves URLs, keeping the original when resolution gives null. It also
 * exposes DnsManager's sample ratio and builds one DownloadRetryHandler per bean, whose failure
 * parameters reach the overridable uploadFailEvent.
 */
package dalsanex.ixrovik.dnsex.download

import dalsanex.ixrovik.dns.DnsManager
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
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
        return DnsManager.resolve(url) ?: url
    }

    override fun getRetryWhen(audioBean: DownloadAudioBean?): Function<in Observable<Throwable>, out ObservableSource<*>>? {
        // A null bean yields null, so no retry function is supplied for it.
        return audioBean?.let {
            DownloadRetryHandler(audioBean) { params ->
                uploadFailEvent(params)
            }
        }
    }

    /**
     * Does nothing by default; subclasses override it to send the failure parameters.
     */
    open fun uploadFailEvent(params: TreeMap<String, String>) {}

    override val ratio: Double
        get() = DnsManager.sampleRatio
}
