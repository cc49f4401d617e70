/*
 * Turns the app's HTTP client calls into RxJava 2 Observables, plus a few blocking helpers for
 * worker threads, for books, chapters, rankings, radio, VIP, collections and listening history.
 * Most public observe* methods wrap a private fetch* method in Observable.create; that method
 * builds a request with sorted TreeMap parameters, optionally attaches a cache strategy, and
 * enqueues a Gson-backed JsonCallback that pushes the result into the emitter. emitError and
 * toThrowable are shared by all callbacks: a non-zero status becomes a CustomThrowable with code
 * and message, and any emission is skipped once the subscriber has disposed. The synchronous
 * helpers call execute() directly and return null on an empty body, a parse failure or a bad
 * status. Collect actions and play-state reports also write to the local collect table or fire
 * background requests with no result.
 */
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
import dalsanex.ixrovik.elder.model.StackRoomPageModel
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
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import callback.JsonCallback
import callback.StringCallback
import com.google.gson.reflect.TypeToken
import http.HttpClients
import httpcall.RequestCall
import cache.CacheStrategy
import app.datacache.DetailCache
import app.datacache.RadioListCache2
import app.datacache.buildRequest
import app.datacache.cacheFlags
import app.datacache.reverseCacheFlags
import download.EntityPathUrl
import util.json.JsonConverter
import logging.JumpLogger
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
    ): Observable<MutableList<BookChapter>> {
        // Subscribing runs fetchChapterPage, and doOnNext then strips hidden chapters from the
        // same list in place before downstream sees it. pageSizeOrSort and showVip are passed by
        // position into fetchChapterPage's pageSize and pageNum slots.
        return Observable.create<MutableList<BookChapter>> { emitter -> fetchChapterPage(cacheFlag, trackId, chapterId, pageSizeOrSort, showVip, emitter) }
            .doOnNext { chapters -> this.filterRemovedChapters(hasHideChapter, chapters) }
    }

    /** 发起分页+缓存请求，成功推一次值后 complete */
    private fun fetchChapterPage(
        cacheFlag: Int,
        trackId: Long,
        chapterId: Int,
        pageSize: Int,
        pageNum: Int,
        emitter: ObservableEmitter<MutableList<BookChapter>>
    ) {
        // Returning before enqueue means a subscriber that is already disposed never triggers a
        // network call.
        if (emitter.isDisposed) return
        buildChapterRequest(cacheFlag, trackId, chapterId, pageSize, pageNum)
            .enqueue(object : JsonCallback<DataResult<ChapterPageInfo<BookChapter>>>(ChapterPageType()) {
                // This override takes a nullable exception, so a null one is replaced with a bare
                // Throwable; RxJava 2 rejects null errors.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    emitError(emitter, e ?: Throwable())
                }

                override fun onResponse(response: DataResult<ChapterPageInfo<BookChapter>>?, id: Int) {
                    if (emitter.isDisposed) return
                    // A parsed body with a non-zero status counts as failure; toThrowable keeps
                    // its status and msg for the subscriber.
                    if (response == null || response.status != 0) {
                        emitError(emitter, toThrowable(response))
                        return
                    }
                    // A missing data or list field gives an empty list rather than an error, so
                    // the subscriber gets onNext([]) followed by onComplete.
                    val chapters = response.data?.list?.toMutableList() ?: mutableListOf()
                    emitter.onNext(chapters)
                    emitter.onComplete()
                }
            })
    }

    /** 过滤 state == -2 的章节 */
    private fun filterRemovedChapters(hasHideChapter: Boolean, chapters: MutableList<BookChapter>?) {
        // Filtering only happens when the caller asks for hidden chapters to be dropped; a null or
        // empty list is left alone.
        if (!hasHideChapter || chapters == null || chapters.isEmpty()) return
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // inside a for-each loop would throw.
        val iterator = chapters.iterator()
        while (iterator.hasNext()) {
            // Only state -2 is dropped, for example states [0, -2, 1] leave [0, 1] in the list.
            if (iterator.next().state == -2) {
                iterator.remove()
            }
        }
    }

    /** 书籍详情 */
    fun observeBookDetail(cacheFlag: Int, trackId: Long): Observable<BookDetail> {
        // Emits exactly one BookDetail and then completes, or errors; the cache behaviour comes
        // from buildBookDetailRequest.
        return Observable.create<BookDetail> { emitter -> loadBookDetail(cacheFlag, trackId, emitter) }
    }

    /** 发起书籍详情请求 */
    private fun loadBookDetail(cacheFlag: Int, trackId: Long, emitter: ObservableEmitter<BookDetail>) {
        // Skips the request entirely if the subscriber disposed before subscription work started.
        if (emitter.isDisposed) return
        buildBookDetailRequest(cacheFlag, trackId)
            .enqueue(object : JsonCallback<DataResult<BookDetailPageModel>>(BookDetailPageType()) {
                override fun onError(call: Call?, e: Exception, id: Int) {
                    emitError(emitter, e)
                }

                override fun onResponse(response: DataResult<BookDetailPageModel>?, id: Int) {
                    if (emitter.isDisposed) return
                    // The nested bookDetail is pulled out first so a status-0 reply without a
                    // detail is also treated as an error; RxJava 2 forbids emitting null.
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

    /**
     * Returns the first matching path wrapped in a DataResult whose status and msg mirror the
     * server's reply, so callers must check status themselves.
     */
    fun observeEntityPath(
        itemId: Long,
        entityType: Int,
        contentType: Int,
        activityId: Long,
        activityName: String?
    ): Observable<DataResult<EntityPath>> {
        // observeOn moves the map step and everything downstream onto the io scheduler, whatever
        // thread the callback fires on.
        return Observable.create<DataResult<List<EntityPath>>> { emitter ->
                fetchEntityPath(
                    itemId,
                    entityType,
                    contentType,
                    activityId,
                    activityName,
                    emitter
                )
            }
            .observeOn(Schedulers.io())
            .map<DataResult<EntityPath>> { response -> toEntityPathResult(response) }
    }

    /** 发起实体路径请求 */
    private fun fetchEntityPath(
        itemId: Long,
        entityType: Int,
        contentType: Int,
        activityId: Long,
        activityName: String?,
        emitter: ObservableEmitter<DataResult<List<EntityPath>>>
    ) {
        // The request always carries a single-element sections list holding activityId, and type
        // 0.
        val sections = mutableListOf(activityId)
        requestEntityPaths(itemId, entityType, contentType, sections, 0, activityName, emitter)
    }

    /** 转换 DataResult<List> → DataResult<EntityPath>（取第一项） */
    private fun toEntityPathResult(response: DataResult<List<EntityPath>>): DataResult<EntityPath> {
        // Status and msg are copied regardless of outcome, because EntityPathCallback passes
        // non-zero statuses through instead of erroring.
        val result = DataResult<EntityPath>()
        result.status = response.status
        result.msg = response.msg
        if (response.status == 0) {
            // Only a status-0 reply fills data: [a, b] yields a, an empty or null list yields
            // null, and a non-zero status leaves data unset.
            result.data = if (response.data != null && !response.data!!.isEmpty()) response.data!![0] else null
        }
        return result
    }

    /** 同步最近收听记录 */
    fun observeRecentSync(recentListen: SyncRecentListen): Observable<Int> {
        // uploadRecentListens performs a blocking execute call, so the upload runs on whatever
        // thread subscribes to this Observable.
        return Observable.create<Int> { emitter -> syncRecentListen(recentListen, emitter) }
    }

    /** 上传一条最近收听记录 */
    private fun syncRecentListen(record: SyncRecentListen, emitter: ObservableEmitter<Int>) {
        // The caller's record is changed in place to updateType 2 before it is sent.
        record.updateType = 2
        val records = ArrayList<SyncRecentListen>()
        records.add(record)
        val response = uploadRecentListens(records)
        // Any failure, including a null body, surfaces as a bare Throwable with no status code.
        if (response == null || response.status != 0) {
            emitter.onError(Throwable())
            return
        }
        // The value 0 only marks success; subscribers receive nothing else.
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
    ): RequestCall {
        // TreeMap keeps keys in sorted order, so the same inputs always produce the same parameter
        // order for the request and the cache strategy.
        val params = TreeMap<String, String>()
        params.put("bookId", trackId.toString())
        // The chapterId argument is sent as pageNum and the page size is fixed at 50; the pageSize
        // and pageNum arguments are not put into the parameters.
        params.put("pageNum", chapterId.toString())
        params.put("PageSize", "50")
        val request = HttpClients.get().url(ApiEndpoints.chapterListUrl()).params(params).build()
        // The cache strategy is built from the flag, the chapter-list URL and this same parameter
        // map.
        return request.cache(
            buildRequest(
                cacheFlag,
                ApiEndpoints.chapterListUrl(),
                params
            )
        )
    }

    /** 构建书籍详情请求（带缓存） */
    private fun buildBookDetailRequest(cacheFlag: Int, trackId: Long): RequestCall {
        val params = TreeMap<String, String>()
        params.put("id", trackId.toString())
        val request = HttpClients.get().url(ApiEndpoints.bookDetailUrl()).params(params).build()
        // Detail caching uses a DetailCache tied to trackId instead of the URL and parameters.
        return request.cache(CacheStrategy(cacheFlag, DetailCache.create(trackId)))
    }

    // ==================== 实体列表批量获取 ====================

    /** 按 id+type 批量获取实体信息 */
    fun observeEntityList(entities: List<EntitiesIds>?): Observable<DataResult<EntityListPage>> {
        return Observable.create<DataResult<EntityListPage>> { emitter -> fetchEntityList(entities, emitter) }
    }

    /** 发起批量获取实体请求 */
    private fun fetchEntityList(entities: List<EntitiesIds>?, emitter: ObservableEmitter<DataResult<EntityListPage>>) {
        // A null or empty input never hits the network: it emits a successful result with an
        // EntityListPage built from null.
        if (entities == null || entities.isEmpty()) {
            val fallback = DataResult<EntityListPage>()
            fallback.status = 0
            fallback.data = EntityListPage(null)
            emitter.onNext(fallback)
            return
        }
        val params = TreeMap<String, String>()
        // getIdsRequestParam turns the list into the ids parameter; a null result is sent as an
        // empty string.
        var ids = entities?.let { it.getIdsRequestParam() }
        if (ids == null) ids = ""
        params.put("ids", ids)
        val request = HttpClients.get().url(ApiEndpoints.entityListUrl()).params(params).build()
        request.enqueue(object : JsonCallback<DataResult<EntityListPage>>(EntityListPageType()) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                if (!emitter.isDisposed) emitter.onError(e)
            }

            override fun onResponse(response: DataResult<EntityListPage>?, id: Int) {
                if (emitter.isDisposed) return
                // Success requires a non-null body, status 0 and non-null data; the whole
                // DataResult is then passed on unchanged.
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
    fun observeFeatured(cacheFlag: Int): Observable<DataResult<FeaturedPage>> {
        // Emits the full DataResult for the featured page once, then completes.
        return Observable.create<DataResult<FeaturedPage>> { emitter -> fetchFeatured(cacheFlag, emitter) }
    }

    /** 发起首页请求 */
    private fun fetchFeatured(cacheFlag: Int, emitter: ObservableEmitter<DataResult<FeaturedPage>>) {
        val request = HttpClients.get().url(ApiEndpoints.featuredUrl()).build()
        // The featured page has no parameters, so its cache strategy is built from the flag and
        // URL alone.
        request.cache(buildRequest(cacheFlag, ApiEndpoints.featuredUrl()))
            .enqueue(object : JsonCallback<DataResult<FeaturedPage>>(FeaturedPageType()) {
                override fun onError(call: Call?, e: Exception, id: Int) {
                    if (!emitter.isDisposed) emitter.onError(e)
                }

                override fun onResponse(response: DataResult<FeaturedPage>?, id: Int) {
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

    // ==================== 电台 ====================

    /** 电台节目列表 */
    fun observeRadioList(cacheFlag: Int, radioId: Int): Observable<DataResult<RadioListModel>> {
        // The arguments are swapped on the way in: fetchRadioList takes radioId first, then
        // cacheFlag.
        return Observable.create<DataResult<RadioListModel>> { emitter -> fetchRadioList(radioId, cacheFlag, emitter) }
    }

    /** 发起电台请求 */
    private fun fetchRadioList(radioId: Int, cacheFlag: Int, emitter: ObservableEmitter<DataResult<RadioListModel>>) {
        val params = TreeMap<String, String>()
        // The radio id is sent as labelTypeId.
        params.put("labelTypeId", radioId.toString())
        val request = HttpClients.get().url(ApiEndpoints.radioListUrl()).params(params).build()
        // Caching uses a RadioListCache2 keyed by radioId.
        val builtRequest = request.cache(CacheStrategy(cacheFlag, RadioListCache2.create(radioId)))
        builtRequest.enqueue(object : JsonCallback<DataResult<RadioListModel>>(RadioListPageType()) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                if (!emitter.isDisposed) emitter.onError(e)
            }

            override fun onResponse(response: DataResult<RadioListModel>?, id: Int) {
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
    fun observeOrderList(): Observable<List<OrderInfo.OrderItem>> {
        // Emits only the order list from the response, not the wrapping DataResult.
        return Observable.create<List<OrderInfo.OrderItem>> { emitter -> fetchOrderList(emitter) }
    }

    /** 发起订单列表请求 */
    private fun fetchOrderList(emitter: ObservableEmitter<List<OrderInfo.OrderItem>>) {
        val request = HttpClients.get().url(ApiEndpoints.orderListUrl()).build()
        request.enqueue(object : JsonCallback<DataResult<OrderInfo>>(OrderInfoType()) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                if (!emitter.isDisposed) emitter.onError(e)
            }

            override fun onResponse(response: DataResult<OrderInfo>?, id: Int) {
                if (emitter.isDisposed) return
                if (response == null || response.status != 0 || response.data == null) {
                    emitError(emitter, toThrowable(response))
                    return
                }
                // The list is taken from the non-null data checked just above.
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
    ): Observable<RankPageInfo> {
        // The parameter map is built once when observeRankPage is called, so every subscription to
        // the returned Observable reuses the same TreeMap. Mapping: idsPath → rankId, rankType →
        // rangeType, rankSort → referId, entityId → size.
        val params = TreeMap<String, String>()
        params.put("rankId", idsPath.toString())
        params.put("rangeType", rankType.toString())
        params.put("referId", rankSort.toString())
        params.put("size", entityId.toString())
        return Observable.create<RankPageInfo> { emitter -> fetchRankPage(params, cacheFlag, emitter) }
    }

    /** 发起排行榜请求 */
    private fun fetchRankPage(
        params: TreeMap<String, String>,
        cacheFlag: Int,
        emitter: ObservableEmitter<RankPageInfo>
    ) {
        val request = HttpClients.get().url(ApiEndpoints.rankPageUrl()).params(params).build()
        // The same parameter map serves as both the query and the input to the cache strategy.
        val builtRequest = request.cache(
            buildRequest(
                cacheFlag,
                ApiEndpoints.rankPageUrl(),
                params
            )
        )
        builtRequest.enqueue(object : JsonCallback<DataResult<RankPageInfo>>(RankPageInfoType()) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                emitError(emitter, e)
            }

            override fun onResponse(response: DataResult<RankPageInfo>?, id: Int) {
                // A bad status is reported as a bare Throwable, so the server's code and message
                // are not passed on.
                if (response == null || response.status != 0 || response.data == null) {
                    emitError(emitter, Throwable())
                    return
                }
                // Only the RankPageInfo payload is emitted, not the DataResult wrapper.
                emitter.onNext(response.data!!)
            }
        })
    }

    /** 排行榜标签列表 */
    fun observeRankTabs(): Observable<List<RankTabInfo.RankTabItem>> {
        return Observable.create<List<RankTabInfo.RankTabItem>> { emitter -> fetchRankTabs(emitter) }
    }

    /** 发起排行榜标签请求 */
    private fun fetchRankTabs(emitter: ObservableEmitter<List<RankTabInfo.RankTabItem>>) {
        val request = HttpClients.get().url(ApiEndpoints.rankTabsUrl()).build()
        // Rank tabs always use cacheFlags(true, true) instead of a flag chosen by the caller.
        request.cache(
            buildRequest(
                cacheFlags(true, true),
                ApiEndpoints.rankTabsUrl()
            )
        )
            .enqueue(object : JsonCallback<DataResult<RankTabInfo>>(RankTabInfoType()) {
                override fun onError(call: Call?, e: Exception, id: Int) {
                    emitError(emitter, e)
                }

                override fun onResponse(response: DataResult<RankTabInfo>?, id: Int) {
                    if (response == null || response.status != 0 || response.data == null) {
                        emitError(emitter, Throwable())
                        return
                    }
                    // Emits the tab list nested in the response data.
                    emitter.onNext(response.data!!.rankList!!)
                }
            })
    }

    // ==================== 最近收听 ====================

    /** 拉取最近收听列表（同步） */
    fun fetchSyncRecentResult(referId: String): SyncRecentResult? {
        // Blocking call for worker threads. It sends srcType 4 plus the referId cursor and returns
        // the parsed result only when its status is 0.
        val params = TreeMap<String, String>()
        params.put("srcType", "4")
        params.put("referId", referId)
        val request = HttpClients.get().url(ApiEndpoints.syncRecentUrl()).params(params).build()
        val response = request.execute()
        if (StringUtils.isNotEmpty(response)) {
            // The body is parsed directly as SyncRecentResult, without a DataResult wrapper.
            val result = JsonConverter().fromJson<SyncRecentResult?>(response, SyncRecentResult::class.java)
            if (result != null && result.status == 0) {
                return result
            }
        }
        return null
    }

    // ==================== 书库 ====================

    fun observeStackRoom(refresh: Boolean): Observable<StackRoomPageModel> {
        // refresh selects the cache behaviour through reverseCacheFlags in fetchStackRoom.
        return Observable.create<StackRoomPageModel> { emitter -> fetchStackRoom(refresh, emitter) }
    }

    /** 发起书库请求 */
    private fun fetchStackRoom(refresh: Boolean, emitter: ObservableEmitter<StackRoomPageModel>) {
        val request = HttpClients.get().url(ApiEndpoints.stackRoomUrl()).build()
        // The flag comes from reverseCacheFlags(refresh, false).
        val builtRequest = request.cache(
            buildRequest(
                reverseCacheFlags(refresh, false),
                ApiEndpoints.stackRoomUrl()
            )
        )
        builtRequest.enqueue(object : JsonCallback<DataResult<StackRoomPageModel>>(StackRoomPageType()) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                emitError(emitter, e)
            }

            override fun onResponse(response: DataResult<StackRoomPageModel>?, id: Int) {
                if (response == null || response.status != 0 || response.data == null) {
                    emitError(emitter, toThrowable(response))
                    return
                }
                emitter.onNext(response.data!!)
            }
        })
    }

    // ==================== TcApi ====================

    fun observeTcApi(): Observable<TcApiInfo> {
        // Emits the TcApi credentials once, then completes.
        return Observable.create<TcApiInfo> { emitter -> fetchTcApi(emitter) }
    }

    /** 发起 TcApi 凭证请求 */
    private fun fetchTcApi(emitter: ObservableEmitter<TcApiInfo>) {
        val request = HttpClients.get().url(ApiEndpoints.tcApiUrl()).build()
        request.enqueue(object : JsonCallback<DataResult<TcApiInfo>>(TcApiInfoType()) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                // The transport exception is dropped and replaced with a bare Throwable.
                emitError(emitter, Throwable())
            }

            override fun onResponse(response: DataResult<TcApiInfo>?, id: Int) {
                // Besides status and data, both appId and secretId must be non-empty before the
                // credentials are emitted.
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
        // Blocking POST that sends the string to sign as srcStr and returns the server's sign, or
        // null on an empty body, a non-zero status or missing data.
        val request = HttpClients.post().url(ApiEndpoints.tcSignUrl()).addParam("srcStr", source).build()
        val response = request.execute()
        if (StringUtils.isNotEmpty(response)) {
            // SignResultType carries the full generic type DataResult<TcApiSign> so Gson can build
            // the nested payload.
            val result =
                JsonConverter().fromJsonType<DataResult<TcApiSign>?>(response, SignResultType().type)
            if (result != null && result.status == 0 && result.data != null) {
                return result.data!!.sign
            }
        }
        return null
    }

    // ==================== VIP ====================

    /** VIP 套餐 */
    fun observeVipPage(): Observable<VipPageInfo> {
        return Observable.create<VipPageInfo> { emitter -> fetchVipPage(emitter) }
    }

    /** 发起 VIP 套餐请求 */
    private fun fetchVipPage(emitter: ObservableEmitter<VipPageInfo>) {
        val request = HttpClients.get().url(ApiEndpoints.vipPageUrl()).build()
        // The VIP page always uses cache flag 0.
        request.cache(buildRequest(0, ApiEndpoints.vipPageUrl()))
            .enqueue(object : JsonCallback<DataResult<VipPageInfo>>(VipPageInfoType()) {
                override fun onError(call: Call?, e: Exception, id: Int) {
                    if (!emitter.isDisposed) emitter.onError(e)
                }

                override fun onResponse(response: DataResult<VipPageInfo>?, id: Int) {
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
        // Fire and forget: subscribeOn(io) moves the blocking execute off the caller's thread, and
        // subscribe() installs no handlers, so the result and any error are ignored.
        Observable.create<Any> { emitter ->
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
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /** 发送播放状态上报请求 */
    private fun sendPlayState(
        trackId: Long,
        trackType: Int,
        op: Int,
        startTime: String?,
        endTime: String?,
        extraInfo: String?,
        emitter: ObservableEmitter<Any>
    ) {
        // Entity type 2 is sent as 1 and every other value is sent unchanged, for example 2 → 1, 0
        // → 0, 3 → 3.
        val entityType = if (trackType == 2) 1 else trackType
        val params = TreeMap<String, String>()
        params.put("id", trackId.toString())
        params.put("type", entityType.toString())
        params.put("op", op.toString())
        // Each optional value is added only when it is non-null, so the key is left out entirely
        // rather than sent empty.
        if (startTime != null) params.put("playTime", startTime)
        if (endTime != null) params.put("stopTime", endTime)
        if (extraInfo != null) params.put("speed", extraInfo)
        // The request runs synchronously on the io thread chosen by postPlayState, and its
        // response is discarded.
        HttpClients.get().url(ApiEndpoints.playStateUrl()).params(params).build().execute()
    }

    /** 上报播放进度（简易入口） */
    @JvmStatic
    fun reportPlayProgress(bookId: Long, entityType: Int, startTime: Long, endTime: Long, speed: String?) {
        // Always reports op 1. Millisecond or other Long times are sent as their decimal strings,
        // for example 1700 → "1700", and speed goes into the speed parameter.
        postPlayState(bookId, 1, entityType, startTime.toString(), endTime.toString(), speed)
    }

    /** 根据收藏结果更新本地 CollectInfoTable */
    private fun updateCollectTable(op: Int, type: Int, collectId: Long, collectResult: DataResult<*>?) {
        // Runs inside toggleCollect's doOnNext, so it touches the database on whatever thread
        // delivers the server's success.
        val dao = AppDataBaseManager.getDatabase().collectDao()
        // op 0 inserts a row built from cached data; any other op deletes the stored row for type
        // and collectId, and does nothing if none exists.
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
        emitter: ObservableEmitter<DataResult<*>>
    ) {
        // All actions are packed into one JSON string {"list":[{srcType, folderId, createTime,
        // opType, srcEntityId}, ...]} sent as the single list parameter.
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
        params.put("list", collectObject.toString())
        // The batch goes out as a GET, with the JSON string as a query parameter.
        val request = HttpClients.get().params(params).url(ApiEndpoints.collectUrl()).build()
        request.enqueue(object : JsonCallback<DataResult<*>>(CollectResultType()) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                // Transport errors are replaced with a bare Throwable.
                emitError(emitter, Throwable())
            }

            override fun onResponse(response: DataResult<*>?, id: Int) {
                // Only a status-0 reply is emitted, so doOnNext consumers such as
                // updateCollectTable run only after the server has accepted the batch.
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
        // Blocking POST. It serialises each record into JSON, wraps the array as {"list":[...]}
        // under the list parameter, and returns the parsed DataResult or null.
        val params = TreeMap<String, String>()
        val list = JSONArray()
        for (record in recentListens) {
            try {
                val info = JSONObject()
                info.put("bookId", record.bookId)
                info.put("listpos", record.listpos)
                info.put("pagenum", record.pagenum)
                info.put("playpos", record.playpos)
                info.put("entityType", record.entityType)
                info.put("sonId", record.sonId)
                // Records marked locally deleted are stamped with the current time in yyyy-MM-dd
                // HH:mm:ss; the rest keep their own date.
                info.put(
                    "createTime",
                    if (record.isLocalDel) TimeFormatUtil.formatDate(
                        System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"
                    )
                    else record.date
                )
                info.put("name", record.name)
                info.put("playSeconds", record.playCountTime)
                // The local delete flag becomes isDelete 1 or 0.
                info.put("isDelete", if (record.isLocalDel) 1 else 0)
                list.put(info)
            } catch (e: Exception) {
                // Any JSON failure on a single record aborts the whole upload and returns null
                // before any request is sent.
                JumpLogger.d(e.message!!)
                return null
            }
        }
        val dataObject = JSONObject()
        dataObject.put("list", list)
        params.put("list", dataObject.toString())
        val request = HttpClients.post().url(ApiEndpoints.uploadRecentUrl()).params(params).build()
        val response = request.execute()
        val result: DataResult<*>?
        if (StringUtils.isNotEmpty(response)) {
            // The body is parsed into a raw DataResult, so only status and msg are meaningful to
            // callers.
            result = JsonConverter().fromJson<DataResult<*>?>(response, DataResult::class.java)
        } else {
            result = null
        }
        return result
    }

    /** 静默提交事件 */
    fun postSilently(params: TreeMap<String, String>) {
        // Fire-and-forget POST; SilentPostCallback discards both success and failure.
        HttpClients.post().params(params).url(ApiEndpoints.postSilentlyUrl()).build()
            .enqueue(SilentPostCallback())
    }

    /** 获取用户设备元数据（同步） */
    fun fetchUserMeta(info: DeviceInfo?): UserMeta? {
        // Blocking call. Any exception from encryption, network or parsing is caught and yields
        // null.
        try {
            val params = TreeMap<String, String>()
            // The device info is sent only in encrypted form, as the meta parameter.
            params.put("meta", encryptDeviceInfo(info))
            val request = HttpClients.get().url(ApiEndpoints.userMetaUrl()).params(params).build()
            val response = request.execute()
            if (!StringUtils.isEmpty(response)) {
                // The body is parsed straight into UserMeta, without a DataResult wrapper.
                return JsonConverter().fromJsonType<UserMeta?>(response, UserMetaType().type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /** 收藏/取消收藏单个实体（异步） */
    fun toggleCollect(collectId: Long, collectType: Int, op: Int): Observable<DataResult<*>> {
        // Builds a one-item batch for observeCollectList, and the local collect table is updated
        // only after the server accepts it.
        val collectList = ArrayList<CollectActionInfo>()
        val action = CollectActionInfo()
        // collectType 0 maps to srcType 3 and any other value to srcType 2.
        action.srcType = if (collectType == 0) 3 else 2
        action.srcEntityId = collectId
        action.opType = op
        // The action goes into the user's default folder from UserPrefs.
        action.folderId = UserPrefs.getDefaultId()
        collectList.add(action)
        return observeCollectList(collectList)
            .doOnNext { result -> updateCollectTable(op, collectType, collectId, result) }
    }

    /** 批量收藏操作 */
    fun observeCollectList(list: List<CollectActionInfo>): Observable<DataResult<*>> {
        // Each subscription sends the batch again, because the request is made inside
        // Observable.create.
        return Observable.create<DataResult<*>> { emitter -> sendCollectActions(list, emitter) }
    }

    /** 应用版本检测 */
    fun observeAppVersion(): Observable<DataResult<AppVersion>> {
        // Only a missing body is an error; a reply with a non-zero status is still emitted, so
        // callers must check status.
        return Observable.create<DataResult<AppVersion>> { emitter -> fetchAppVersion(emitter) }
    }

    /** 发起版本检测请求 */
    private fun fetchAppVersion(emitter: ObservableEmitter<DataResult<AppVersion>>) {
        val request = HttpClients.get().url(ApiEndpoints.appVersionUrl()).build()
        request.enqueue(object : JsonCallback<DataResult<AppVersion>>(AppVersionType()) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                emitter.onError(e)
            }

            override fun onResponse(response: DataResult<AppVersion>?, id: Int) {
                // response is null on this path, so toThrowable always yields a bare Throwable
                // here.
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
        // Blocking twin of observeChapters that reuses the same request builder and cache
        // strategy, but does not filter hidden chapters.
        val request = buildChapterRequest(cacheFlag, trackId, chapterId, pageSize, pageNum)
        val responseString = request.execute()
        // An empty or null body, a non-zero status or missing data all collapse to null, so
        // callers cannot tell these cases apart.
        if (responseString == null || responseString.isEmpty()) return null
        val jsonConverter = JsonConverter()
        val result =
            jsonConverter.fromJsonType<DataResult<ChapterPageInfo<BookChapter>>?>(responseString, ChapterPageType().type)
        if (result == null || result.status != 0 || result.data == null) return null
        return result.data!!.list
    }

    /** 拉取书籍详情（同步，工作线程使用） */
    fun loadBookDetailSync(cacheFlag: Int, trackId: Long): BookDetail? {
        // Blocking twin of observeBookDetail; every failure, including a non-zero status, returns
        // null.
        val request = buildBookDetailRequest(cacheFlag, trackId)
        val responseString = request.execute()
        if (responseString == null || responseString.isEmpty()) return null
        val jsonConverter = JsonConverter()
        val result =
            jsonConverter.fromJsonType<DataResult<BookDetailPageModel>?>(responseString, BookDetailPageType().type)
        if (result == null || result.data == null || result.data!!.bookDetail == null) return null
        return if (result.status != 0) null else result.data!!.bookDetail
    }

    // ==================== 内部工具 ====================

    /** 发射错误信号 */
    fun emitError(emitter: ObservableEmitter<*>, throwable: Throwable) {
        // Checking isDisposed keeps late callbacks from sending an error to a subscriber that has
        // already gone.
        if (!emitter.isDisposed) {
            emitter.onError(throwable)
        }
    }

    /** DataResult → Throwable（非空时携带错误码和消息） */
    fun toThrowable(result: DataResult<*>?): Throwable {
        // A parsed reply becomes a CustomThrowable carrying its status and msg; a null reply
        // becomes a bare Throwable.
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
        emitter: ObservableEmitter<DataResult<List<EntityPath>>>
    ) {
        // Shared by fetchEntityPath; the callback emits whatever DataResult comes back, even one
        // with a non-zero status.
        val params = TreeMap<String, String>()
        params.put("entityId", itemId.toString())
        params.put("entityType", entityType.toString())
        params.put("opType", contentType.toString())
        // sections is sent as a JSON array string, for example [42] for a single id.
        params.put("sections", JsonConverter().toJson(sections))
        params.put("type", type.toString())
        // lastPath is added only when activityName is non-empty.
        if (StringUtils.isNotEmpty(activityName)) params.put("lastPath", activityName!!)
        // Unlike the other requests, this URL comes from EntityPathUrl instead of ApiEndpoints.
        val request = HttpClients.get().url(EntityPathUrl.entityPathUrl()).params(params).build()
        request.enqueue(EntityPathCallback(emitter, EntityPathListType()))
    }

    /**
     * Each TypeToken subclass keeps its full generic type at runtime, so Gson can deserialize
     * nested generics that erasure would otherwise hide.
     */
    private class ChapterPageType : TypeToken<DataResult<ChapterPageInfo<BookChapter>>>()

    private class BookDetailPageType : TypeToken<DataResult<BookDetailPageModel>>()

    private class EntityPathListType : TypeToken<DataResult<List<EntityPath>>>()

    private class SignResultType : TypeToken<DataResult<TcApiSign>>()

    /**
     * UserMeta is parsed from the top-level body without a DataResult wrapper.
     */
    private class UserMetaType : TypeToken<UserMeta>()

    private class EntityListPageType : TypeToken<DataResult<EntityListPage>>()

    private class FeaturedPageType : TypeToken<DataResult<FeaturedPage>>()

    private class RadioListPageType : TypeToken<DataResult<RadioListModel>>()

    private class OrderInfoType : TypeToken<DataResult<OrderInfo>>()

    private class RankPageInfoType : TypeToken<DataResult<RankPageInfo>>()

    private class RankTabInfoType : TypeToken<DataResult<RankTabInfo>>()

    private class StackRoomPageType : TypeToken<DataResult<StackRoomPageModel>>()

    private class TcApiInfoType : TypeToken<DataResult<TcApiInfo>>()

    private class VipPageInfoType : TypeToken<DataResult<VipPageInfo>>()

    private class CollectResultType : TypeToken<DataResult<*>>()

    private class AppVersionType : TypeToken<DataResult<AppVersion>>()

    /**
     * Passes the raw DataResult downstream and leaves status checking to toEntityPathResult.
     */
    private class EntityPathCallback(
        private val emitter: ObservableEmitter<DataResult<List<EntityPath>>>,
        listType: EntityPathListType
    ) : JsonCallback<DataResult<List<EntityPath>>>(listType) {
        override fun onError(call: Call?, e: Exception, id: Int) {
            if (!emitter.isDisposed) emitter.onError(e)
        }

        override fun onResponse(response: DataResult<List<EntityPath>>?, id: Int) {
            if (emitter.isDisposed) return
            // Only a missing body is an error here; a non-zero status still goes downstream.
            if (response == null) {
                emitError(emitter, toThrowable(response))
                return
            }
            emitter.onNext(response)
            emitter.onComplete()
        }
    }

    /**
     * Accepts and ignores both outcomes of postSilently.
     */
    private class SilentPostCallback : StringCallback() {
        override fun onError(call: Call?, e: Exception, id: Int) {
        }

        override fun onResponse(response: String?, id: Int) {
        }
    }
}
