package app.elder.account2

import dalsanex.ixrovik.core.udid.info.DeviceInfo
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.CollectInfoTable
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.EntitiesIds
import dalsanex.ixrovik.elder.model.EntityListPage
import dalsanex.ixrovik.elder.model.EntityPath
import dalsanex.ixrovik.elder.model.RadioListModel
import dalsanex.ixrovik.elder.model.ObdeFenPageModel
import dalsanex.ixrovik.elder.model.SyncRecentResult
import dalsanex.ixrovik.elder.model.UserMeta
import dalsanex.ixrovik.elder.model.getIdsRequestParam
import dalsanex.ixrovik.elder.server.CustomThrowable
import dalsanex.ixrovik.elder.ui.detail.model.BookChapter
import dalsanex.ixrovik.elder.ui.detail.model.BookDetail
import dalsanex.ixrovik.elder.ui.detail.model.BookDetailPageModel
import dalsanex.ixrovik.elder.ui.detail.model.ChapterPageInfo
import dalsanex.ixrovik.elder.ui.featured.model.FeaturedPage
import dalsanex.ixrovik.elder.ui.rank.model.RankPageInfo
import dalsanex.ixrovik.elder.ui.rank.model.RankTabInfo
import dalsanex.ixrovik.elder.ui.search.model.TcApiInfo
import dalsanex.ixrovik.elder.ui.search.model.TcApiSign
import dalsanex.ixrovik.elder.ui.settings.model.AppVersion
import dalsanex.ixrovik.elder.ui.user.home.model.CollectActionInfo
import dalsanex.ixrovik.elder.ui.user.vip.model.OrderInfo
import dalsanex.ixrovik.elder.ui.user.vip.model.VipPageInfo
import dalsanex.ixrovik.elder.utils.TimeFormatUtil
import dalsanex.ixrovik.elder.utils.encryptDeviceInfo
import dalsanex.ixrovik.elder.utils.toCollectInfoTableFromCache
import c8.n_2
import c8.o_2
import cache.CacheStrategy
import app.datacache.DetailCache
import app.datacache.RadioListCache2
import datacache.buildRequest
import datacache.cacheFlags
import datacache.reverseCacheFlags
import download.EntityPathUrl
import util.json.JsonConverter
import log.JumpLogger
import okhttp3.Call
import org.json.JSONArray
import org.json.JSONObject
import app.elder.user.UserPrefs
import app.util.StringUtils
import java.util.TreeMap

/**
 * 中央化的 HTTP + Rx 基础设施（Observable.create + callback emitter 模式）。
 *
 * 该对象集中封装所有网络请求，遵循以下约定：
 * - 用 Observable.create { emitter -> ... } 将异步回调转换为 Rx 流
 * - 每个 fetch* 方法在内部完成 HTTP 调用，通过 emitter 向下游推送结果
 * - 回调中检查 emitter.isDisposed，已取消则跳过发射
 */
object RemoteApi {
    // ==================== 请求转 Rx Observable ====================

    /** 章节列表（支持分页+缓存） */
    @JvmStatic
    fun observeChapters(
        cacheFlag: Int, trackId: Long, chapterId: Int, pageSizeOrSort: Int, showVip: Int,
        hasHideChapter: Boolean
    ): n_2<MutableList<BookChapter>> {
        // filterRemovedChapters returns nothing; it removes state -2 entries from the list it is
        // given, in place.
        return n_2.h<MutableList<BookChapter>> { emitter -> fetchChapterPage(cacheFlag, trackId, chapterId, pageSizeOrSort, showVip, emitter) }
            .o { chapters -> this.filterRemovedChapters(hasHideChapter, chapters) }
    }

    /** 发起分页+缓存请求，成功推一次值后 complete */
    private fun fetchChapterPage(
        cacheFlag: Int,
        trackId: Long,
        chapterId: Int,
        pageSize: Int,
        pageNum: Int,
        emitter: o_2<MutableList<BookChapter>>
    ) {
        // No request is started if the subscriber has already disposed.
        if (emitter.isDisposed) return
        buildChapterRequest(cacheFlag, trackId, chapterId, pageSize, pageNum)
            .e(object : n9.a_2<DataResult<ChapterPageInfo<BookChapter>>>(ChapterPageType()) {
                // A null exception becomes a plain Throwable, so onError always receives a
                // non-null value.
                override fun d(call: Call, e: Exception?, id: Int) {
                    emitError(emitter, e ?: Throwable())
                }

                override fun e(response: DataResult<ChapterPageInfo<BookChapter>>?, id: Int) {
                    if (emitter.isDisposed) return
                    // Any nonzero status is a failure; toThrowable keeps status and msg when the
                    // response is non-null.
                    if (response == null || response.status != 0) {
                        emitError(emitter, toThrowable(response))
                        return
                    }
                    // A success with no data or no list emits an empty list rather than an error.
                    val chapters = response.data?.list?.toMutableList() ?: mutableListOf()
                    emitter.onNext(chapters)
                    emitter.onComplete()
                }
            })
    }

    /** 过滤 state == -2 的章节 */
    private fun filterRemovedChapters(hasHideChapter: Boolean, chapters: MutableList<BookChapter>?) {
        // Nothing is removed unless hasHideChapter is true; null or empty lists pass through
        // untouched.
        if (!hasHideChapter || chapters == null || chapters.isEmpty()) return
        // The iterator's remove lets entries be dropped during the walk, which removing from the
        // list inside a for-each loop would not allow.
        val iterator = chapters.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().state == -2) {
                iterator.remove()
            }
        }
    }

    /** 书籍详情 */
    fun observeBookDetail(cacheFlag: Int, trackId: Long): n_2<BookDetail> {
        return n_2.h<BookDetail> { emitter -> loadBookDetail(cacheFlag, trackId, emitter) }
    }

    /** 发起书籍详情请求 */
    private fun loadBookDetail(cacheFlag: Int, trackId: Long, emitter: o_2<BookDetail>) {
        if (emitter.isDisposed) return
        buildBookDetailRequest(cacheFlag, trackId)
            .e(object : n9.a_2<DataResult<BookDetailPageModel>>(BookDetailPageType()) {
                override fun d(call: Call, e: Exception, id: Int) {
                    emitError(emitter, e)
                }

                override fun e(response: DataResult<BookDetailPageModel>?, id: Int) {
                    if (emitter.isDisposed) return
                    // A missing bookDetail counts as failure even when status is 0, unlike the
                    // chapter list, which accepts missing data.
                    val detail = response?.data?.bookDetail
                    if (response == null || response.status != 0 || detail == null) {
                        emitError(emitter, toThrowable(response))
                        return
                    }
                    emitter.onNext(detail)
                    emitter.onComplete()
                }
            })
    }

    fun observeEntityPath(
        itemId: Long,
        entityType: Int,
        contentType: Int,
        activityId: Long,
        activityName: String?
    ): n_2<DataResult<EntityPath>> {
        // The request yields a list of paths; the mapping below keeps only the first one.
        return n_2.h<DataResult<List<EntityPath>>> { emitter ->
                fetchEntityPath(
                    itemId,
                    entityType,
                    contentType,
                    activityId,
                    activityName,
                    emitter
                )
            }
            .F(l8.a_2.c())
            .D<DataResult<EntityPath>> { response -> toEntityPathResult(response) }
    }

    /** 发起实体路径请求 */
    private fun fetchEntityPath(
        itemId: Long,
        entityType: Int,
        contentType: Int,
        activityId: Long,
        activityName: String?,
        emitter: o_2<DataResult<List<EntityPath>>>
    ) {
        // sections holds only activityId, and this path always sends type 0.
        val sections = mutableListOf(activityId)
        requestEntityPaths(itemId, entityType, contentType, sections, 0, activityName, emitter)
    }

    /** 转换 DataResult<List> → DataResult<EntityPath>（取第一项） */
    private fun toEntityPathResult(response: DataResult<List<EntityPath>>): DataResult<EntityPath> {
        // Status and msg are always copied, but data is set only when status is 0. It is null when
        // the list is null or empty, so callers must check data as well as status.
        val result = DataResult<EntityPath>()
        result.status = response.status
        result.msg = response.msg
        if (response.status == 0) {
            result.data = if (response.data != null && !response.data!!.isEmpty()) response.data!![0] else null
        }
        return result
    }

    /** 同步最近收听记录 */
    fun observeRecentSync(recentListen: SyncRecentListen): n_2<Int> {
        return n_2.h<Int> { emitter -> syncRecentListen(recentListen, emitter) }
    }

    /** 上传一条最近收听记录 */
    private fun syncRecentListen(record: SyncRecentListen, emitter: o_2<Int>) {
        // This overwrites updateType to 2 on the caller's record, so the object passed in is
        // changed as well as uploaded.
        record.updateType = 2
        val records = ArrayList<SyncRecentListen>()
        records.add(record)
        // uploadRecentListens blocks until the body is read, so the upload runs inside the
        // subscription on whichever thread subscribes.
        val response = uploadRecentListens(records)
        // The server's status and msg are not passed on; every failure reaches onError as a plain
        // Throwable. On success the value 0 only marks completion.
        if (response == null || response.status != 0) {
            emitter.onError(Throwable())
            return
        }
        emitter.onNext(0)
        emitter.onComplete()
    }

    /** 构建章节列表请求（带缓存） */
    private fun buildChapterRequest(
        cacheFlag: Int,
        trackId: Long,
        chapterId: Int,
        pageSize: Int,
        pageNum: Int
    ): a8.e_2 {
        val params = TreeMap<String, String>()
        params.put("bookId", trackId.toString())
        params.put("pageNum", chapterId.toString())
        params.put("PageSize", "50")
        val request = w7.a_2.b().b(ApiEndpoints.chapterListUrl()).e(params).d()
        return request.b(
            buildRequest(
                cacheFlag,
                ApiEndpoints.chapterListUrl(),
                params
            )
        )
    }

    /** 构建书籍详情请求（带缓存） */
    private fun buildBookDetailRequest(cacheFlag: Int, trackId: Long): a8.e_2 {
        val params = TreeMap<String, String>()
        params.put("id", trackId.toString())
        val request = w7.a_2.b().b(ApiEndpoints.bookDetailUrl()).e(params).d()
        // The cache entry is built from trackId alone.
        return request.b(CacheStrategy(cacheFlag, DetailCache.create(trackId)))
    }

    // ==================== 实体列表批量获取 ====================

    /** 按 id+type 批量获取实体信息 */
    fun observeEntityList(entities: List<EntitiesIds>?): n_2<DataResult<EntityListPage>> {
        return n_2.h<DataResult<EntityListPage>> { emitter -> fetchEntityList(entities, emitter) }
    }

    /** 发起批量获取实体请求 */
    private fun fetchEntityList(entities: List<EntitiesIds>?, emitter: o_2<DataResult<EntityListPage>>) {
        if (entities == null || entities.isEmpty()) {
            val fallback = DataResult<EntityListPage>()
            fallback.status = 0
            fallback.data = EntityListPage(null)
            emitter.onNext(fallback)
        }
        val params = TreeMap<String, String>()
        // A null list sends an empty ids value instead of leaving the key out.
        var ids = entities?.let { getIdsRequestParam(it) }
        if (ids == null) ids = ""
        params.put("ids", ids)
        val request = w7.a_2.b().b(ApiEndpoints.entityListUrl()).e(params).d()
        request.e(object : n9.a_2<DataResult<EntityListPage>>(EntityListPageType()) {
            override fun d(call: Call, e: Exception, id: Int) {
                if (!emitter.isDisposed) emitter.onError(e)
            }

            override fun e(response: DataResult<EntityListPage>?, id: Int) {
                if (emitter.isDisposed) return
                // A missing data field counts as failure even when status is 0.
                if (response == null || response.status != 0 || response.data == null) {
                    emitError(emitter, toThrowable(response))
                    return
                }
                emitter.onNext(response)
                emitter.onComplete()
            }
        })
    }

    // ==================== 首页 ====================

    /** 首页推荐数据 */
    fun observeFeatured(cacheFlag: Int): n_2<DataResult<FeaturedPage>> {
        return n_2.h<DataResult<FeaturedPage>> { emitter -> fetchFeatured(cacheFlag, emitter) }
    }

    /** 发起首页请求 */
    private fun fetchFeatured(cacheFlag: Int, emitter: o_2<DataResult<FeaturedPage>>) {
        val request = w7.a_2.b().b(ApiEndpoints.featuredUrl()).d()
        request.b(buildRequest(cacheFlag, ApiEndpoints.featuredUrl()))
            .e(object : n9.a_2<DataResult<FeaturedPage>>(FeaturedPageType()) {
                override fun d(call: Call, e: Exception, id: Int) {
                    if (!emitter.isDisposed) emitter.onError(e)
                }

                override fun e(response: DataResult<FeaturedPage>?, id: Int) {
                    if (emitter.isDisposed) return
                    // Missing data counts as failure here too, so an empty page never reaches
                    // subscribers.
                    if (response == null || response.status != 0 || response.data == null) {
                        emitError(emitter, toThrowable(response))
                        return
                    }
                    emitter.onNext(response)
                    emitter.onComplete()
                }
            })
    }

    // ==================== 电台 ====================

    /** 电台节目列表 */
    fun observeRadioList(cacheFlag: Int, radioId: Int): n_2<DataResult<RadioListModel>> {
        // fetchRadioList takes radioId before cacheFlag, the reverse order of this method.
        return n_2.h<DataResult<RadioListModel>> { emitter -> fetchRadioList(radioId, cacheFlag, emitter) }
    }

    /** 发起电台请求 */
    private fun fetchRadioList(radioId: Int, cacheFlag: Int, emitter: o_2<DataResult<RadioListModel>>) {
        val params = TreeMap<String, String>()
        params.put("labelTypeId", radioId.toString())
        val request = w7.a_2.b().b(ApiEndpoints.radioListUrl()).e(params).d()
        // The cache entry is built from radioId alone.
        val builtRequest = request.b(CacheStrategy(cacheFlag, RadioListCache2.create(radioId)))
        builtRequest.e(object : n9.a_2<DataResult<RadioListModel>>(RadioListPageType()) {
            override fun d(call: Call, e: Exception, id: Int) {
                if (!emitter.isDisposed) emitter.onError(e)
            }

            override fun e(response: DataResult<RadioListModel>?, id: Int) {
                if (emitter.isDisposed) return
                if (response == null || response.status != 0 || response.data == null) {
                    emitError(emitter, toThrowable(response))
                    return
                }
                emitter.onNext(response)
                emitter.onComplete()
            }
        })
    }

    // ==================== 订单 ====================

    /** 订单列表（VIP） */
    fun observeOrderList(): n_2<List<OrderInfo.OrderItem>> {
        return n_2.h<List<OrderInfo.OrderItem>> { emitter -> fetchOrderList(emitter) }
    }

    /** 发起订单列表请求 */
    private fun fetchOrderList(emitter: o_2<List<OrderInfo.OrderItem>>) {
        val request = w7.a_2.b().b(ApiEndpoints.orderListUrl()).d()
        request.e(object : n9.a_2<DataResult<OrderInfo>>(OrderInfoType()) {
            override fun d(call: Call, e: Exception, id: Int) {
                if (!emitter.isDisposed) emitter.onError(e)
            }

            override fun e(response: DataResult<OrderInfo>?, id: Int) {
                if (emitter.isDisposed) return
                if (response == null || response.status != 0 || response.data == null) {
                    emitError(emitter, toThrowable(response))
                    return
                }
                val orderList = response.data!!.orderList
                emitter.onNext(orderList!!)
                emitter.onComplete()
            }
        })
    }

    // ==================== 排行榜 ====================

    /** 排行榜页面数据 */
    fun observeRankPage(
        cacheFlag: Int,
        idsPath: Long,
        rankType: Int,
        rankSort: Long,
        entityId: Int
    ): n_2<RankPageInfo> {
        // The map is built once per call, so every subscription to the returned stream sends these
        // same parameters.
        val params = TreeMap<String, String>()
        params.put("rankId", idsPath.toString())
        params.put("rangeType", rankType.toString())
        params.put("referId", rankSort.toString())
        params.put("size", entityId.toString())
        return n_2.h<RankPageInfo> { emitter -> fetchRankPage(params, cacheFlag, emitter) }
    }

    /** 发起排行榜请求 */
    private fun fetchRankPage(
        params: TreeMap<String, String>,
        cacheFlag: Int,
        emitter: o_2<RankPageInfo>
    ) {
        val request = w7.a_2.b().b(ApiEndpoints.rankPageUrl()).e(params).d()
        val builtRequest = request.b(
            buildRequest(
                cacheFlag,
                ApiEndpoints.rankTabsUrl(),
                params
            )
        )
        builtRequest.e(object : n9.a_2<DataResult<RankPageInfo>>(RankPageInfoType()) {
            override fun d(call: Call, e: Exception, id: Int) {
                emitError(emitter, e)
            }

            override fun e(response: DataResult<RankPageInfo>?, id: Int) {
                if (response == null || response.status != 0 || response.data == null) {
                    // The server's status and msg are dropped here; only a plain Throwable is
                    // emitted.
                    emitError(emitter, Throwable())
                    return
                }
                emitter.onNext(response.data!!)
            }
        })
    }

    /** 排行榜标签列表 */
    fun observeRankTabs(): n_2<List<RankTabInfo.RankTabItem>> {
        return n_2.h<List<RankTabInfo.RankTabItem>> { emitter -> fetchRankTabs(emitter) }
    }

    /** 发起排行榜标签请求 */
    private fun fetchRankTabs(emitter: o_2<List<RankTabInfo.RankTabItem>>) {
        val request = w7.a_2.b().b(ApiEndpoints.rankTabsUrl()).d()
        request.b(
            buildRequest(
                cacheFlags(true, true),
                ApiEndpoints.rankTabsUrl()
            )
        )
            .e(object : n9.a_2<DataResult<RankTabInfo>>(RankTabInfoType()) {
                override fun d(call: Call, e: Exception, id: Int) {
                    emitError(emitter, e)
                }

                override fun e(response: DataResult<RankTabInfo>?, id: Int) {
                    if (response == null || response.status != 0 || response.data == null) {
                        // As above, a failed response emits a plain Throwable without the server's
                        // status or msg.
                        emitError(emitter, Throwable())
                        return
                    }
                    emitter.onNext(response.data!!.rankList!!)
                }
            })
    }

    // ==================== 最近收听 ====================

    /** 拉取最近收听列表（同步） */
    fun fetchSyncRecentResult(referId: String): SyncRecentResult? {
        val params = TreeMap<String, String>()
        params.put("srcType", "4")
        params.put("referId", referId)
        val request = w7.a_2.b().b(ApiEndpoints.syncRecentUrl()).e(params).d()
        // This blocks until the body is read, so it is meant for a worker thread.
        val response = request.d()
        // An empty body and a nonzero status both give null, so callers cannot tell them apart.
        if (StringUtils.isNotEmpty(response)) {
            val result = JsonConverter().fromJson<SyncRecentResult?>(response, SyncRecentResult::class.java)
            if (result != null && result.status == 0) {
                return result
            }
        }
        return null
    }

    // ==================== 书库 ====================

    fun observeObdeFen(refresh: Boolean): n_2<ObdeFenPageModel> {
        return n_2.h<ObdeFenPageModel> { emitter -> fetchObdeFen(refresh, emitter) }
    }

    /** 发起书库请求 */
    private fun fetchObdeFen(refresh: Boolean, emitter: o_2<ObdeFenPageModel>) {
        val request = w7.a_2.b().b(ApiEndpoints.obdeFenUrl()).d()
        val builtRequest = request.b(
            buildRequest(
                reverseCacheFlags(refresh, false),
                ApiEndpoints.obdeFenUrl()
            )
        )
        builtRequest.e(object : n9.a_2<DataResult<ObdeFenPageModel>>(ObdeFenPageType()) {
            override fun d(call: Call, e: Exception, id: Int) {
                emitError(emitter, e)
            }

            override fun e(response: DataResult<ObdeFenPageModel>?, id: Int) {
                if (response == null || response.status != 0 || response.data == null) {
                    emitError(emitter, toThrowable(response))
                    return
                }
                emitter.onNext(response.data!!)
            }
        })
    }

    // ==================== TcApi ====================

    fun observeTcApi(): n_2<TcApiInfo> {
        return n_2.h<TcApiInfo> { emitter -> fetchTcApi(emitter) }
    }

    /** 发起 TcApi 凭证请求 */
    private fun fetchTcApi(emitter: o_2<TcApiInfo>) {
        val request = w7.a_2.b().b(ApiEndpoints.tcApiUrl()).d()
        request.e(object : n9.a_2<DataResult<TcApiInfo>>(TcApiInfoType()) {
            override fun d(call: Call, e: Exception, id: Int) {
                // The exception is discarded and replaced with a plain Throwable.
                emitError(emitter, Throwable())
            }

            override fun e(response: DataResult<TcApiInfo>?, id: Int) {
                // Success also requires non-empty appId and secretId; a response missing either is
                // an error.
                if (response == null || response.status != 0 || response.data == null || StringUtils.isEmpty(
                        response.data!!.appId
                    ) || StringUtils.isEmpty(response.data!!.secretId)
                ) {
                    emitError(emitter, Throwable())
                    return
                }
                emitter.onNext(response.data!!)
                emitter.onComplete()
            }
        })
    }

    /** TcApi 签名（POST，同步） */
    fun fetchTcSign(source: String): String? {
        val request = w7.a_2.h().b(ApiEndpoints.tcSignUrl()).c("srcStr", source)
            .d()
        val response = request.d()
        if (StringUtils.isNotEmpty(response)) {
            val result =
                JsonConverter().fromJsonType<DataResult<TcApiSign>?>(response, SignResultType().e())
            if (result != null && result.status == 0 && result.data != null) {
                // Null comes back for an empty body, a nonzero status or missing data. A
                // successful response may still carry a null sign.
                return result.data!!.sign
            }
        }
        return null
    }

    // ==================== VIP ====================

    /** VIP 套餐 */
    fun observeVipPage(): n_2<VipPageInfo> {
        return n_2.h<VipPageInfo> { emitter -> fetchVipPage(emitter) }
    }

    /** 发起 VIP 套餐请求 */
    private fun fetchVipPage(emitter: o_2<VipPageInfo>) {
        val request = w7.a_2.b().b(ApiEndpoints.vipPageUrl()).d()
        // The cache flag is fixed at 0 here rather than taken from the caller.
        request.b(buildRequest(0, ApiEndpoints.vipPageUrl()))
            .e(object : n9.a_2<DataResult<VipPageInfo>>(VipPageInfoType()) {
                override fun d(call: Call, e: Exception, id: Int) {
                    if (!emitter.isDisposed) emitter.onError(e)
                }

                override fun e(response: DataResult<VipPageInfo>?, id: Int) {
                    if (emitter.isDisposed) return
                    if (response == null || response.status != 0 || response.data == null) {
                        emitError(emitter, toThrowable(response))
                        return
                    }
                    emitter.onNext(response.data!!)
                    emitter.onComplete()
                }
            })
    }

    // ==================== 播放状态上报 ====================

    /** 上报播放状态（异步） */
    private fun postPlayState(
        trackId: Long,
        op: Int,
        trackType: Int,
        startTime: String?,
        endTime: String?,
        extraInfo: String?
    ) {
        n_2.h<Any> { emitter ->
            sendPlayState(
                trackId,
                trackType,
                op,
                startTime,
                endTime,
                extraInfo,
                emitter
            )
        }
            .R(l8.a_2.c())
            .L()
    }

    /** 发送播放状态上报请求 */
    private fun sendPlayState(
        trackId: Long,
        trackType: Int,
        op: Int,
        startTime: String?,
        endTime: String?,
        extraInfo: String?,
        emitter: o_2<Any>
    ) {
        // trackType 2 is reported as type 1; every other value is sent unchanged.
        val entityType = if (trackType == 2) 1 else trackType
        val params = TreeMap<String, String>()
        params.put("id", trackId.toString())
        params.put("type", entityType.toString())
        params.put("op", op.toString())
        // Each optional field is left out when null rather than sent empty. extraInfo travels
        // under the key "speed".
        if (startTime != null) params.put("playTime", startTime)
        if (endTime != null) params.put("stopTime", endTime)
        if (extraInfo != null) params.put("speed", extraInfo)
        // The result of this blocking call is ignored.
        w7.a_2.b().b(ApiEndpoints.playStateUrl()).e(params).d().d()
    }

    /** 上报播放进度（简易入口） */
    @JvmStatic
    fun reportPlayProgress(bookId: Long, entityType: Int, startTime: Long, endTime: Long, speed: String?) {
        // op is always 1 from this entry. Both times are sent as the decimal text of the Long
        // values.
        postPlayState(bookId, 1, entityType, startTime.toString(), endTime.toString(), speed)
    }

    /** 根据收藏结果更新本地 CollectInfoTable */
    private fun updateCollectTable(op: Int, type: Int, collectId: Long, collectResult: DataResult<*>?) {
        val dao = AppDataBaseManager.getDatabase().collectDao()
        // op 0 inserts a local row. Any other op deletes the matching row, and does nothing if
        // none exists.
        if (op == 0) {
            val entity = CollectInfoTable.toCollectInfoTableFromCache(type, collectId)
            dao.insert(entity)
        } else {
            val collect = dao.findCollect(type, collectId)
            if (collect != null) dao.delete(collect)
        }
    }

    // ==================== 收藏（订阅/取消） ====================

    /** 提交收藏操作列表 */
    private fun sendCollectActions(
        collectInfos: List<CollectActionInfo>,
        emitter: o_2<DataResult<*>>
    ) {
        val params = TreeMap<String, String>()
        val collectObject = JSONObject()
        val array = JSONArray()
        for (info in collectInfos) {
            val infoObject = JSONObject()
            infoObject.put("srcType", info.srcType)
            infoObject.put("folderId", info.folderId)
            infoObject.put("createTime", info.createTime)
            infoObject.put("opType", info.opType)
            infoObject.put("srcEntityId", info.srcEntityId)
            array.put(infoObject)
        }
        collectObject.put("list", array)
        // The actions go as a single form field, a JSON string shaped like {"list":[{srcType,
        // folderId, createTime, opType, srcEntityId}, ...]}.
        params.put("list", collectObject.toString())
        val request = w7.a_2.b().e(params).b(ApiEndpoints.collectUrl()).d()
        request.e(object : n9.a_2<DataResult<*>>(CollectResultType()) {
            override fun d(call: Call, e: Exception, id: Int) {
                // The underlying exception is dropped, so subscribers cannot tell a network
                // failure from other errors.
                emitError(emitter, Throwable())
            }

            override fun e(response: DataResult<*>?, id: Int) {
                if (response == null || response.status != 0) {
                    emitError(emitter, toThrowable(response))
                    return
                }
                emitter.onNext(response)
                emitter.onComplete()
            }
        })
    }

    // ==================== 其他 ====================

    /** 最近收听批量上传（POST） */
    fun uploadRecentListens(recentListens: List<SyncRecentListen>): DataResult<*>? {
        val params = TreeMap<String, String>()
        val list = JSONArray()
        for (record in recentListens) {
            // One failing record aborts the whole batch: null is returned and nothing is sent.
            try {
                val info = JSONObject()
                info.put("bookId", record.bookId)
                info.put("listpos", record.listpos)
                info.put("pagenum", record.pagenum)
                info.put("playpos", record.playpos)
                info.put("entityType", record.entityType)
                info.put("sonId", record.sonId)
                // A record deleted locally reports the current time as createTime; other records
                // keep their stored date.
                info.put(
                    "createTime",
                    if (record.isLocalDel) TimeFormatUtil.formatDate(
                        System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"
                    )
                    else record.date
                )
                info.put("name", record.name)
                info.put("playSeconds", record.playCountTime)
                info.put("isDelete", if (record.isLocalDel) 1 else 0)
                list.put(info)
            } catch (e: Exception) {
                JumpLogger.d(e.message!!)
                return null
            }
        }
        val dataObject = JSONObject()
        dataObject.put("list", list)
        params.put("list", dataObject.toString())
        val request = w7.a_2.h().b(ApiEndpoints.uploadRecentUrl()).e(params).d()
        val response = request.d()
        val result: DataResult<*>?
        if (StringUtils.isNotEmpty(response)) {
            // The body is parsed as a raw DataResult, so data is untyped. An empty body gives
            // null, the same as a failed record.
            result = JsonConverter().fromJson<DataResult<*>?>(response, DataResult::class.java)
        } else {
            result = null
        }
        return result
    }

    /** 静默提交事件 */
    fun postSilently(params: TreeMap<String, String>) {
        // SilentPostCallback ignores both the result and any failure.
        w7.a_2.h().e(params).b(ApiEndpoints.postSilentlyUrl()).d()
            .e(SilentPostCallback())
    }

    /** 获取用户设备元数据（同步） */
    fun fetchUserMeta(info: DeviceInfo?): UserMeta? {
        // Any exception, including one from encryptDeviceInfo, ends in null.
        try {
            val params = TreeMap<String, String>()
            params.put("meta", encryptDeviceInfo(info))
            val request = w7.a_2.b().b(ApiEndpoints.userMetaUrl()).e(params).d()
            val response = request.d()
            if (!StringUtils.isEmpty(response)) {
                // The body is parsed as UserMeta itself, not wrapped in DataResult.
                return JsonConverter().fromJsonType<UserMeta?>(response, UserMetaType().e())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /** 收藏/取消收藏单个实体（异步） */
    fun toggleCollect(collectId: Long, collectType: Int, op: Int): n_2<DataResult<*>> {
        val collectList = ArrayList<CollectActionInfo>()
        val action = CollectActionInfo()
        // collectType 0 becomes srcType 3; every other value becomes 2.
        action.srcType = if (collectType == 0) 3 else 2
        action.srcEntityId = collectId
        action.opType = op
        // Every single toggle goes to the folder from UserPrefs.defaultId.
        action.folderId = UserPrefs.getDefaultId()
        collectList.add(action)
        // updateCollectTable is given op, collectType and collectId, so the local row follows the
        // requested operation.
        return observeCollectList(collectList)
            .o { result -> updateCollectTable(op, collectType, collectId, result) }
    }

    /** 批量收藏操作 */
    fun observeCollectList(list: List<CollectActionInfo>): n_2<DataResult<*>> {
        return n_2.h<DataResult<*>> { emitter -> sendCollectActions(list, emitter) }
    }

    /** 应用版本检测 */
    fun observeAppVersion(): n_2<DataResult<AppVersion>> {
        return n_2.h<DataResult<AppVersion>> { emitter -> fetchAppVersion(emitter) }
    }

    /** 发起版本检测请求 */
    private fun fetchAppVersion(emitter: o_2<DataResult<AppVersion>>) {
        val request = w7.a_2.b().b(ApiEndpoints.appVersionUrl()).d()
        request.e(object : n9.a_2<DataResult<AppVersion>>(AppVersionType()) {
            override fun d(call: Call, e: Exception, id: Int) {
                emitter.onError(e)
            }

            override fun e(response: DataResult<AppVersion>?, id: Int) {
                // Any non-null response is emitted whatever its status, so subscribers must check
                // status themselves.
                if (response == null) {
                    emitError(emitter, toThrowable(response))
                    return
                }
                emitter.onNext(response)
                emitter.onComplete()
            }
        })
    }

    // ==================== 同步方法 ====================
    // 工作线程专用，阻塞调用，不使用 Emitter

    /** 拉取章节列表（同步，工作线程使用） */
    fun getChapterList(cacheFlag: Int, trackId: Long, chapterId: Int, pageSize: Int, pageNum: Int): List<BookChapter>? {
        val request = buildChapterRequest(cacheFlag, trackId, chapterId, pageSize, pageNum)
        val responseString = request.d()
        // A null or empty body returns null without parsing.
        if (responseString == null || responseString.isEmpty()) return null
        val jsonConverter = JsonConverter()
        val result =
            jsonConverter.fromJsonType<DataResult<ChapterPageInfo<BookChapter>>?>(responseString, ChapterPageType().e())
        // The list returned can still be null when data has none.
        if (result == null || result.status != 0 || result.data == null) return null
        return result.data!!.list
    }

    /** 拉取书籍详情（同步，工作线程使用） */
    fun loadBookDetailSync(cacheFlag: Int, trackId: Long): BookDetail? {
        val request = buildBookDetailRequest(cacheFlag, trackId)
        val responseString = request.d()
        if (responseString == null || responseString.isEmpty()) return null
        val jsonConverter = JsonConverter()
        val result =
            jsonConverter.fromJsonType<DataResult<BookDetailPageModel>?>(responseString, BookDetailPageType().e())
        // A missing detail and a nonzero status both give null.
        if (result == null || result.data == null || result.data!!.bookDetail == null) return null
        return if (result.status != 0) null else result.data!!.bookDetail
    }

    // ==================== 内部工具 ====================

    /** 发射错误信号 */
    fun emitError(emitter: o_2<*>, throwable: Throwable) {
        // Errors that arrive after disposal are dropped rather than delivered.
        if (!emitter.isDisposed) {
            emitter.onError(throwable)
        }
    }

    /** DataResult → Throwable（非空时携带错误码和消息） */
    fun toThrowable(result: DataResult<*>?): Throwable {
        // A non-null result keeps its status and msg in a CustomThrowable; a null result gives a
        // bare Throwable.
        return if (result != null) {
            CustomThrowable(result.status, result.msg)
        } else Throwable()
    }

    /** 拉取实体路径（内部回调链） */
    fun requestEntityPaths(
        itemId: Long,
        entityType: Int,
        contentType: Int,
        sections: List<Long>,
        type: Int,
        activityName: String?,
        emitter: o_2<DataResult<List<EntityPath>>>
    ) {
        val params = TreeMap<String, String>()
        params.put("entityId", itemId.toString())
        params.put("entityType", entityType.toString())
        params.put("opType", contentType.toString())
        params.put("sections", JsonConverter().toJson(sections))
        params.put("type", type.toString())
        // lastPath is sent only when activityName is non-empty.
        if (StringUtils.isNotEmpty(activityName)) params.put("lastPath", activityName!!)
        val request = w7.a_2.b().b(EntityPathUrl.entityPathUrl()).e(params).d()
        request.e(EntityPathCallback(emitter, EntityPathListType()))
    }

    private class ChapterPageType : a7.a_2<DataResult<ChapterPageInfo<BookChapter>>>()

    private class BookDetailPageType : a7.a_2<DataResult<BookDetailPageModel>>()

    private class EntityPathListType : a7.a_2<DataResult<List<EntityPath>>>()

    private class SignResultType : a7.a_2<DataResult<TcApiSign>>()

    private class UserMetaType : a7.a_2<UserMeta>()

    private class EntityListPageType : a7.a_2<DataResult<EntityListPage>>()

    private class FeaturedPageType : a7.a_2<DataResult<FeaturedPage>>()

    private class RadioListPageType : a7.a_2<DataResult<RadioListModel>>()

    private class OrderInfoType : a7.a_2<DataResult<OrderInfo>>()

    private class RankPageInfoType : a7.a_2<DataResult<RankPageInfo>>()

    private class RankTabInfoType : a7.a_2<DataResult<RankTabInfo>>()

    private class ObdeFenPageType : a7.a_2<DataResult<ObdeFenPageModel>>()

    private class TcApiInfoType : a7.a_2<DataResult<TcApiInfo>>()

    private class VipPageInfoType : a7.a_2<DataResult<VipPageInfo>>()

    private class CollectResultType : a7.a_2<DataResult<*>>()

    private class AppVersionType : a7.a_2<DataResult<AppVersion>>()

    private class EntityPathCallback(
        private val emitter: o_2<DataResult<List<EntityPath>>>,
        listType: EntityPathListType
    ) : n9.a_2<DataResult<List<EntityPath>>>(listType) {
        override fun d(call: Call, e: Exception, id: Int) {
            if (!emitter.isDisposed) emitter.onError(e)
        }

        /**
         * Any non-null response is emitted whatever its status; toEntityPathResult is where status
         * is read.
         */
        override fun e(response: DataResult<List<EntityPath>>?, id: Int) {
            if (emitter.isDisposed) return
            if (response == null) {
                emitError(emitter, toThrowable(response))
                return
            }
            emitter.onNext(response)
            emitter.onComplete()
        }
    }

    /**
     * Both callbacks are empty on purpose, so a silent post never reports back.
     */
    private class SilentPostCallback : n9.b_2() {
        override fun d(call: Call, e: Exception, id: Int) {
        }

        override fun e(response: String?, id: Int) {
        }
    }
}
