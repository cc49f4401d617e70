/*
 * Decides which URL a chapter item will play before playback starts. A completed download whose
 * file still exists is played from disk. Otherwise, the item's existing URL is reused unless it is
 * empty or marked past due. In that case, a new path is requested from RemoteApi according to the
 * parent type, and PathObserver writes the path into the item through PlayUrlResolver before
 * reporting success.
 */
package dalsanex.ixrovik.elder.mediaplayer

import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import dalsanex.ixrovik.dnsex.media.model.dnsEntity
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.EntityPath
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.getAudioFile
import dalsanex.ixrovik.elder.utils.putBooleanApply
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import base.AppContext
import download.DownloadManager2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import app.player.NetworkUtil
import app.playerapi.Interceptor2
import app.playerapi.PlayCallback
import playback.dns.PlayUrlResolver
import app.elder.account2.RemoteApi
import app.util.StringUtils

/**
 * 主要功能
 * 1、验证本地下载播放
 * 2、获取播放播站
 */
class LocalPathInterceptor : Interceptor2 {
    override fun <T : Any?> intercept(musicItem: MusicItem<T>, callback: PlayCallback) {
        // Items whose data is not a ResourceChapterItem return immediately, before any callback is
        // called.
        val chapterItem =
            if (musicItem.data is ResourceChapterItem) musicItem.data as ResourceChapterItem else null
                ?: return

        // The download record is keyed by a mission id built from the parent type, the parent id
        // and the chapter id.
        val bean =
            DownloadManager2.getInstance(MainApplication.application)
                .getRecord(
                    DownloadAudioBean.createMissionId(
                        chapterItem.parentType,
                        chapterItem.parentId,
                        chapterItem.chapterId
                    )
                )
        if (bean != null && bean.flag == DownloadFlag.COMPLETED) {
            val file = bean.getAudioFile()
            // A completed record alone is not enough. The audio file must still exist on disk
            // before its absolute path replaces playUrl.
            if (file != null && file.exists()) {
                musicItem.playUrl = file.absolutePath
                callback.onSuccess(musicItem)
                return
            } else {
                // When the record says completed but the file is gone, false is stored under the
                // same mission id. The item then falls through to the network path below.
                DownloadManager2.getInstance(MainApplication.application).putBooleanApply(
                    DownloadAudioBean.createMissionId(
                        chapterItem.parentType,
                        chapterItem.parentId,
                        chapterItem.chapterId
                    ),
                    false
                )
            }
        }
        // A fresh address is requested when the URL is empty or flagged past due. Otherwise, the
        // existing URL is kept with needChangeIp set.
        if (!StringUtils.isNotEmpty(musicItem.playUrl) || musicItem.dnsEntity.playUrlPastDue) {
            // 请求网络地址
            if (NetworkUtil.isNetworkAvailable(AppContext.provide())) {
                // parentType 0 resolves by section number and parentType 2 by chapter id. Other
                // types start no request here.
                when (chapterItem.parentType) {
                    0 -> requestPathBySection(musicItem, chapterItem, callback)
                    2 -> requestPathByChapterId(musicItem, chapterItem, callback)
                    else -> {}
                }
            } else {
                MessageToast.showMessage(MainApplication.application, "当前无网络,无法获取数据")
                // Error code -5 marks the no-network case, while path failures use -1.
                callback.onError(-5, "当前无网络,无法获取数据")
                return
            }
        } else {
            musicItem.dnsEntity.needChangeIp = true
            callback.onSuccess(musicItem)
        }
    }

    private fun requestPathBySection(
        musicItem: MusicItem<*>,
        chapterItem: ResourceChapterItem,
        callback: PlayCallback
    ) {
        // The current playUrl is sent along with the parent id and the chapter's section number,
        // converted to Long.
        val observable: Observable<DataResult<EntityPath>> =
            RemoteApi.observeEntityPath(
                chapterItem.parentId, 3, 1,
                chapterItem.chapterSection.toLong(), musicItem.playUrl
            )
        requestPath(musicItem, chapterItem, callback, observable)
    }

    private fun requestPathByChapterId(
        musicItem: MusicItem<*>,
        chapterItem: ResourceChapterItem,
        callback: PlayCallback
    ) {
        val observable: Observable<DataResult<EntityPath>> = RemoteApi.observeEntityPath(
            chapterItem.parentId, 2, 0,
            chapterItem.chapterId, musicItem.playUrl
        )
        requestPath(musicItem, chapterItem, callback, observable)
    }

    private fun requestPath(
        musicItem: MusicItem<*>, chapterItem: ResourceChapterItem, callback: PlayCallback,
        observable: Observable<DataResult<EntityPath>>
    ) {
        // Results are observed on the main thread, so the toasts and callbacks in PathObserver run
        // there.
        observable.observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(PathObserver(musicItem, callback, chapterItem))
    }

    class PathObserver(
        private val musicItem: MusicItem<*>,
        private val callback: PlayCallback, private val chapterItem: ResourceChapterItem
    ) :
        DisposableObserver<DataResult<EntityPath>>() {
        override fun onNext(result: DataResult<EntityPath>) {
            // Status 0 is success. A null path is still passed to PlayUrlResolver unchanged.
            if (result.status == 0) {
                val path: String? = result.data?.path
                PlayUrlResolver.updatePlayUrl(musicItem, path)
                callback.onSuccess(musicItem)
            } else {
                val msg = result.msg
                // A non-empty server message is shown and reported. Otherwise, a generic toast is
                // shown and a fixed message is reported.
                if (StringUtils.isNotEmpty(msg)) {
                    MessageToast.showMessage(MainApplication.application, msg!!)
                    callback.onError(-1, msg)
                } else {
                    MessageToast.showMessage(
                        MainApplication.application,
                        "播放地址获取失败，请稍后重试"
                    )
                    callback.onError(-1, "获取下载地址失败")
                }
            }
        }

        override fun onError(e: Throwable) {
            MessageToast.showMessage(MainApplication.application, "播放地址获取失败，请稍后重试")
            // The error text combines the book name, chapter name and exception message, for
            // example "BookA,Ch1获取播放地址失败: timeout".
            callback.onError(
                -1,
                chapterItem.parentName + "," + chapterItem.chapterName + "获取播放地址失败: " + e.message
            )
        }

        override fun onComplete() {}
    }
}
