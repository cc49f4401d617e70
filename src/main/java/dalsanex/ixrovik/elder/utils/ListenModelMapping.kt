package dalsanex.ixrovik.elder.utils

import app.download.UserAccount
import app.elder.account.Account
import app.elder.user.UserPrefs
import dalsanex.ixrovik.core.udid.info.DeviceInfo
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.CollectInfoTable
import dalsanex.ixrovik.elder.db.entities.ResourceDetailCache
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.ui.detail.model.BaseChapter
import dalsanex.ixrovik.elder.ui.detail.model.BaseResourceDetail
import dalsanex.ixrovik.elder.ui.detail.model.BookChapter
import dalsanex.ixrovik.elder.ui.detail.model.BookDetailPageModel
import dalsanex.ixrovik.elder.ui.user.home.model.UserCollectItem
import dalsanex.ixrovik.elder.ui.user.home.model.UserListenRecentItem
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.DeviceInfoLogger
import common.RsaCipher
import deviceid.DeviceInfoManager
import util.json.JsonConverter

/**
 * Maps a stored download record back to a chapter item; the record's own cover wins over the
 * parent cover when present.
 */
fun DownloadAudioRecord.toResourceChapterItem(): ResourceChapterItem {
    val chapter = ResourceChapterItem()
    chapter.parentType = type
    chapter.parentId = parentId
    chapter.parentName = parentName
    chapter.chapterId = audioId
    chapter.chapterName = audioName
    chapter.chapterSection = audioSection
    chapter.cover = audioCover ?: parentCover
    chapter.fileSize = totalSize
    chapter.timeLength = playTime.toInt()
    chapter.strategy = audioStrategy
    chapter.payType = payType
    // buy is 1 only when payUserId contains the formatted id of the current account; a null
    // payUserId gives 0.
    chapter.buy = if (payUserId?.contains(UserAccount.formatUserId(Account.getUserId())) == true) 1 else 0


    return chapter
}

/**
 * Builds a collect row for the given type and id from cached detail; with no cache entry, or a
 * type other than 0, name, cover and tags are null.
 */
fun CollectInfoTable.Companion.toCollectInfoTableFromCache(
    type: Int,
    id: Long
): CollectInfoTable {
    val cache = AppDataBaseManager.getDatabase().resourceDetailDao().findByEntity(type, id)
    val detail = cache?.parseBookDetail()
    return CollectInfoTable(
        type,
        id,
        detail?.name,
        detail?.cover
    ).apply {
        this.tags = detail?.tags
    }
}

fun UserCollectItem.toCollectInfoTable(): CollectInfoTable {
    return CollectInfoTable(
        entityType,
        entityId,
        name,
        cover
    ).apply {
        // The labelled this is needed because the row being built also has a tags property, and a
        // bare tags would assign it to itself.
        this.tags = this@toCollectInfoTable.tags
    }
}



/**
 * 章节item转下载实体，detail为空时从缓存读取资源详情
 */
fun ResourceChapterItem.toDownloadAudioBean(detail: BaseResourceDetail? = null): DownloadAudioBean {
    val bean = DownloadAudioBean().apply {
        var newDetail = detail
        if (newDetail == null) {
            val cache = AppDataBaseManager.getDatabase().resourceDetailDao().findByEntity(
                this@toDownloadAudioBean.parentType,
                this@toDownloadAudioBean.parentId
            )
            newDetail = cache?.parseBookDetail()
        }

        this.type = this@toDownloadAudioBean.parentType
        this.parentId = this@toDownloadAudioBean.parentId
        this.parentName = this@toDownloadAudioBean.parentName
        // Missing detail gives an empty cover and announcer and 0 sections, never null.
        this.parentCover = newDetail?.cover ?: ""
        this.announcer = newDetail?.announcer ?: ""
        this.sections = newDetail?.sections ?: 0
        this.audioId = chapterId
        this.audioName = this@toDownloadAudioBean.chapterName
        this.audioSection = chapterSection
        this.audioCover = this@toDownloadAudioBean.cover
        this.fileSize = this@toDownloadAudioBean.fileSize
        this.playTime = this@toDownloadAudioBean.timeLength.toLong()
        this.audioUrl = path
        this.audioStrategy = this@toDownloadAudioBean.strategy
        this.payType = this@toDownloadAudioBean.payType
        // With no detail the tags are null, and Gson serialises null as the string "null".
        this.audioTags = Gson().toJson(newDetail?.tags)
        // payUserId is written only when buy is 1; otherwise it keeps the bean's default.
        if (this@toDownloadAudioBean.buy == 1) payUserId = UserAccount.formatUserId(UserPrefs.getUserId())
        // timestep stamps the conversion time in epoch milliseconds.
        this.timestep = System.currentTimeMillis()
    }

    return bean
}

/**
 * Builds a bean straight from a chapter and its detail with no cache lookup; cover, URL, play time
 * and pay type are not set here.
 */
fun BaseChapter.chapterToDownloadAudioBean(
    type: Int,
    resourceDetail: BaseResourceDetail
): DownloadAudioBean {
    val bean = DownloadAudioBean()
    bean.type = type
    bean.parentId = resourceDetail.id
    bean.parentName = resourceDetail.name
    bean.parentCover = resourceDetail.cover
    bean.sections = resourceDetail.sections
    bean.announcer = resourceDetail.announcer
    bean.audioId = this.id
    bean.audioName = this.name
    bean.audioSection = this.section
    bean.fileSize = this.size
    bean.audioStrategy = this.strategy
    bean.timestep = System.currentTimeMillis()
    bean.audioTags = if (resourceDetail.tags.isNullOrEmpty()) "" else Gson().toJson(
        resourceDetail.tags
    )
    return bean
}

/**
 * Copies a record field by field, keeping its missionId and its original timestep instead of
 * stamping a new time.
 */
fun DownloadAudioRecord.recordToDownloadAudioBean(): DownloadAudioBean {
    val chapter = DownloadAudioBean()
    chapter.type = this.type
    chapter.parentId = this.parentId
    chapter.parentName = this.parentName
    chapter.parentCover = this.parentCover
    chapter.announcer = this.announcer
    chapter.sections = this.sections
    chapter.audioId = this.audioId
    chapter.audioName = this.audioName
    chapter.audioSection = this.audioSection
    chapter.audioCover = this.audioCover
    chapter.fileSize = this.totalSize
    chapter.playTime = this.playTime
    chapter.audioUrl = this.audioUrl
    chapter.audioStrategy = this.audioStrategy
    chapter.payType = this.payType
    chapter.timestep = this.timestep
    chapter.missionId = this.missionId
    return chapter
}

fun BookChapter.bookChapterToResourceChapterItem(
    parentId: Long,
    parentName: String?,
    cover: String?,
    pageNum: Int
): ResourceChapterItem {
    val item = ResourceChapterItem()
    item.fatherTypeId = fatherTypeId
    item.typeId = typeId
    item.typeName = typeName
    // parentType is fixed to 0 and path to null here, while pageNum comes from the caller.
    item.parentType = 0
    item.parentId = parentId
    item.parentName = parentName
    item.chapterId = id
    item.chapterName = this.name
    item.chapterSection = section
    item.cover = cover
    item.timeLength = length
    item.fileSize = size
    item.strategy = strategy
    item.payType = payType
    item.path = null
    item.state = state
    item.buy = buy
    item.cantListen = cantListen
    item.pageNum = pageNum
    return item
}

fun DownloadAudioRecord.recordToPagedChapterItem(): ResourceChapterItem {
    val chapter = ResourceChapterItem()
    chapter.parentType = 0
    chapter.parentId = this.parentId
    chapter.parentName = this.parentName
    chapter.cover = this.parentCover
    chapter.chapterId = this.audioId
    chapter.chapterName = this.audioName
    // Pages hold 50 sections: section 50 gives page 1, section 51 gives page 2, and section 0
    // gives page 0.
    chapter.pageNum = if (audioSection % 50 == 0) audioSection / 50 else (audioSection / 50) + 1
    chapter.chapterSection = this.audioSection
    chapter.timeLength = this.playTime.toInt()
    chapter.fileSize = this.totalSize
    chapter.strategy = this.audioStrategy
    chapter.payType = this.payType
    chapter.path = null
    return chapter
}

/**
 * Returns null for entity types other than 0, and when the JSON has no data or no bookDetail.
 */
fun ResourceDetailCache.parseBookDetail(): BaseResourceDetail? {
    if (entityType != 0) {
        return null
    }

    val converter = JsonConverter()

    // The anonymous TypeToken keeps the generic DataResult<BookDetailPageModel> type, so the
    // converter can rebuild the nested model.
    val cacheData = converter.fromJsonType(json, object : TypeToken<DataResult<BookDetailPageModel>?>() {}.type) as DataResult<BookDetailPageModel>?

    return cacheData?.data?.bookDetail
}

/**
 * Serialises the device info to JSON and encrypts it with RsaCipher using the embedded key string.
 * A null input returns an empty string. So does any exception during encryption, which is also
 * logged.
 */
fun encryptDeviceInfo(deviceInfo: DeviceInfo?): String {
    var result = ""
    if (deviceInfo != null) {
        try {
            result = RsaCipher.encrypt(
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTa5IO+9A0L6eIX+KtvM4o3zCRE0QXX/63Pdcp+ME4Px8LIpfNSHqhSMJW2jUsO6eCRGxbsvOnUqxM7uG4hbQfSqSSmaReaInT5DIlWpSzUtdm+BViIyqKi/1Z2buGWEb/ML836JiRY4WgcVOLWGpde3ZTddWvQ1Hm3bZ/+hGbswIDAQAB",
                JsonConverter().toJson(deviceInfo)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            DeviceInfoLogger.logInfo(
                DeviceInfoManager.TAG,
                "device null mate json解析异常"
            )
        }
    }
    return result
}



/**
 * Maps a synced row to a UI item; bookId becomes entityId and the lower-case playpos becomes
 * playPos.
 */
fun SyncRecentListen.toUserListenRecentItem(): UserListenRecentItem =
    UserListenRecentItem().apply {
        entityId = this@toUserListenRecentItem.bookId
        entityType = this@toUserListenRecentItem.entityType
        cover = this@toUserListenRecentItem.cover
        name = this@toUserListenRecentItem.name
        tags = this@toUserListenRecentItem.tags
        playPos = this@toUserListenRecentItem.playpos
        listpos = this@toUserListenRecentItem.listpos
        updateState = this@toUserListenRecentItem.updateState
    }
