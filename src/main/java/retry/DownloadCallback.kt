/*
 * Hooks a download uses for DNS groups, address resolution, retry, and a length ratio.
 */
package retry

import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 下载的 DNS 与重试：可用的 DNS 分组、地址解析、失败后的重试函数和内容长度的比例。
 */
interface DownloadCallback {
    fun isAllowed(position: Int): Boolean

    fun resolve(url: String): String

    /**
     * audioBean may be null, and the result may be null too.
     */
    fun getRetryWhen(audioBean: DownloadAudioBean?): Function<in Observable<Throwable>, out ObservableSource<*>>?

    val ratio: Double
}
