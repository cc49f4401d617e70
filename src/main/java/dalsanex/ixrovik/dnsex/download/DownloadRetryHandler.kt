/*
 * Acts as an RxJava retryWhen function for one audio download. Each upstream error is reported on
 * an io thread, then a 100 ms timer is returned to resubscribe or the error is re-emitted to stop.
 * Only beans of type 0 failing with a transfer error or socket timeout are retried, capped by
 * DnsManager's DNS count for the URL. A 401 first tries a URL refresh, and a host change resets
 * the cap; otherwise the next DNS group is picked. The counters below are per-instance state
 * changed inside flatMap, so one handler belongs to one retry chain.
 */
package dalsanex.ixrovik.dnsex.download

import android.util.Log
import base.AppContext
import dalsanex.ixrovik.dns.DnsManager
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.lib.download.function.DownloadException
import dalsanex.ixrovik.lib.download.function.DownloadTransferException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import download.DownloadManager2
import io.reactivex.functions.Function
import io.reactivex.exceptions.CompositeException
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import io.reactivex.schedulers.Schedulers
import app.util.ValidationUtils

class DownloadRetryHandler(
    private val audioBean: DownloadAudioBean,
    private val callback: ((TreeMap<String, String>) -> Unit)?,
) : Function<Observable<Throwable>, ObservableSource<*>> {

    private var maxRetryCount: Int = 0

    private var retryCount: Int = 0

    /**
     * -1 means no DNS group has been chosen yet; later holds the group used for the last retry.
     */
    private var lastGroupIndex: Int = -1

    /**
     * Set to false once a refresh returns null, so later 401s on this handler skip refreshing.
     */
    private var refreshAllowed: Boolean = true

    init {
        maxRetryCount = DnsManager.getDnsCount(audioBean.audioUrl)
    }

    /**
     * A DownloadException gives its errorCode when positive, else its status. Socket timeouts map
     * to 3998 and anything else, including a throw while reading these fields, maps to 3999.
     */
    private fun resolveErrorCode(throwable: Throwable): Int {
        return try {
            when {
                throwable is DownloadException -> {
                    if (throwable.errorCode > 0) throwable.errorCode
                    else throwable.status
                }
                throwable is SocketTimeoutException -> 3998
                throwable is CompositeException -> {
                    throwable.exceptions?.isEmpty()
                    3999
                }
                else -> 3999
            }
        } catch (e: Exception) {
            3999
        }
    }

    private fun reportError(throwable: Throwable, url: String?) {
        val params = TreeMap<String, String>()
        val host = DnsManager.extractHost(url)
        val httpStatus = if (throwable is DownloadTransferException) throwable.status else 0
        val errorCode = resolveErrorCode(throwable)

        // The host lookup blocks, so it runs on the io scheduler; an IP host is used as-is and a
        // failed lookup yields an empty string. The callback also runs on an io thread, and report
        // errors are swallowed by the empty handler.
        Observable
            .create<String> { emitter ->
                if (!emitter.isDisposed) {
                    val h = if (!ValidationUtils.isIpAddress(host)) {
                        try {
                            InetAddress.getByName(host).hostAddress
                        } catch (e: UnknownHostException) {
                            e.printStackTrace()
                            ""
                        }
                    } else {
                        host
                    }
                    emitter.onNext(h!!)
                    emitter.onComplete()
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnNext { domainIp ->
                // 上报请求失败事件
                params["playType"] = "3"
                params["logType"] = "0"
                params["entityType"] = if (audioBean.type == 0) "1" else audioBean.type.toString()
                params["entityId"] = audioBean.parentId.toString()
                params["resId"] = audioBean.audioId.toString()
                params["url"] = url ?: ""
                params["fileSize"] = audioBean.fileSize.toString()
                params["fileSeconds"] = audioBean.playTime.toString()
                params["errorCode"] = errorCode.toString() // 错误code
                params["errorMsg"] = Log.getStackTraceString(throwable)
                params["domainip"] = domainIp ?: "" // DNS解析后的域名ip
                params["httpStatus"] = httpStatus.toString() // HTTP状态码/传输类错误码
            }
            .subscribe({ callback?.invoke(params) }, { })
    }

    override fun apply(throwableObservable: Observable<Throwable>): ObservableSource<*> {
        return throwableObservable.flatMap(object : Function<Throwable, ObservableSource<*>> {
            override fun apply(throwable: Throwable): ObservableSource<*> {
                val downloadManager = DownloadManager2.getInstance(AppContext.getContext())
                    ?: return Observable.error<Any>(throwable)
                val url = DnsManager.resolve(audioBean.audioUrl)
                val isTransfer = throwable is DownloadTransferException
                // Every error is reported except a transfer error with status -1, which is the
                // internal one built below for the recursive retry check.
                if (!isTransfer || (throwable as DownloadTransferException).status != -1) {
                    reportError(throwable, url)
                }

                // Example: with a DNS count of 3, the first three qualifying errors each return a
                // timer. On the fourth, retryCount is 3, so the block is skipped and the error
                // ends the chain.
                if (audioBean.type == 0 && (isTransfer || throwable is SocketTimeoutException) && (retryCount < maxRetryCount)) {
                    // 401时尝试刷新下载地址
                    if (isTransfer && (throwable as DownloadTransferException).status == 401 && refreshAllowed) {
                        val urlRefresh = downloadManager.getUrlManager().refreshUrl(audioBean)
                        if (urlRefresh != null) {
                            refreshAllowed = true
                            val oldHost = DnsManager.extractHost(audioBean.audioUrl)
                            val newHost = DnsManager.extractHost(urlRefresh)
                            audioBean.audioUrl = urlRefresh
                            downloadManager.getUrlManager().updateMissionUrl(audioBean.missionId, urlRefresh)
                            // Returns before picking DNS and without counting a retry, so the new
                            // host starts with a fresh count.
                            if (oldHost != null && newHost != null && oldHost != newHost) {
                                // 域名变化后按新地址重新计算重试次数
                                maxRetryCount = DnsManager.getDnsCount(audioBean.audioUrl)
                                retryCount = 0
                                return Observable.timer(100, TimeUnit.MILLISECONDS)
                            }
                        } else {
                            refreshAllowed = false
                        }
                    }

                    // 选取下一组dns重试
                    val dnsData = DnsManager.pickDns(audioBean.audioUrl, lastGroupIndex)
                    // Counted before the null check, so a retry with no DNS data still uses up one
                    // attempt.
                    retryCount++
                    if (dnsData != null) {
                        // 距失效时间过近或仍为同一组时，不切换分组，再走一次重试判断
                        if (abs(System.currentTimeMillis() - dnsData.invalidTime) < DnsManager.getInvalidTimeMillis() || dnsData.groupIndex == lastGroupIndex) {
                            @Suppress("UNCHECKED_CAST")
                            return Observable.wrap(apply(DownloadTransferException(-1)) as ObservableSource<Any>)
                                .onErrorResumeNext(Observable.error<Any>(throwable))
                        } else {
                            lastGroupIndex = dnsData.groupIndex
                        }
                    }
                    // Emitting from this timer makes retryWhen resubscribe and start the download
                    // again.
                    return Observable.timer(100, TimeUnit.MILLISECONDS)
                }

                // 重试次数用完后清除last_used数据
                if (retryCount > 0 && maxRetryCount > 0 && retryCount == maxRetryCount) {
                    DnsManager.clearLastUsed(audioBean.audioUrl)
                    // 更新缓存失败信息
                    downloadManager.updateFailedHost(DnsManager.extractHost(audioBean.audioUrl)).subscribe()
                }

                return Observable.error<Any>(throwable)
            }
        })
    }
}
