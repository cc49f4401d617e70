/*
 * Decides whether a chapter may be played before the player starts it, answering through
 * PlayCallback. A chapter passes when it is free, already bought, accepted by hasFlag16, or
 * accepted by hasAnyKnownFlag while the user's VIP is active. Every other chapter posts a
 * ChapterHolder event on the default EventBus and then gets onError with code -3.
 */
package dalsanex.ixrovik.elder.mediaplayer

import app.elder.user.UserPrefs
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.utils.FlagBitUtils
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import download.DownloadManager2
import org.greenrobot.eventbus.EventBus
import chapter.ChapterHolder
import app.playerapi.Interceptor2
import app.playerapi.PlayCallback

/**
 * 播放权限校验拦截器
 */
class PlayPermissionChecker : Interceptor2 {
    //发布付费消息
    private fun postPayRequired(item: ResourceChapterItem) {
        EventBus.getDefault().post(ChapterHolder(item))
    }

    override fun <T> intercept(musicItem: MusicItem<T>, callback: PlayCallback) {
        val data = musicItem.data
        // Data that is not a ResourceChapterItem returns here with neither onSuccess nor onError
        // being called.
        val item = data as? ResourceChapterItem ?: return
        //非付费或已购买资源直接放行
        if (item.payType == 0 || item.buy == 1) {
            callback.onSuccess(musicItem)
            return
        }
        if (FlagBitUtils.INSTANCE.hasFlag16(item.strategy)) {
            callback.onSuccess(musicItem)
            return
        }
        // Flags are tried in order: hasFlag16 alone lets the chapter play, while other known flags
        // also need an active VIP.
        if (FlagBitUtils.hasAnyKnownFlag(item.strategy)) {
            if (UserPrefs.isVipActive()) {
                val manager = DownloadManager2.getInstance(MainApplication.getApplication())
                val missionId = DownloadAudioBean.createMissionId(
                    item.parentType,
                    item.parentId,
                    item.chapterId
                )
                val downloadInfo = manager.getRecord(missionId)
                if (musicItem.dataType == 1 && (downloadInfo == null || downloadInfo.flag != 10605)) {
                }
                callback.onSuccess(musicItem)
            } else {
                postPayRequired(item)
                callback.onError(-3, "收费资源,还未购买,无法播放")
            }
        } else {
            postPayRequired(item)
            callback.onError(-3, "收费资源,还未购买,无法播放")
        }
    }
}
