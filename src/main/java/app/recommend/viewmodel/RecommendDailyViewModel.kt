/*
 * Drives a day-by-day recommendation list. refresh fetches the daily page, stores its day list in
 * a DayRecommendState and shows the first day's title and entities; loadData then fetches the
 * entities of the state's current day. Both paths map results to title and entity models on the IO
 * scheduler and deliver them on the main thread through the has-more pager. This view model is
 * passed as the pager's policy, and its hasMore asks the state whether another day remains.
 */
package app.recommend.viewmodel

import androidx.lifecycle.LiveData
import app.datacache.reverseCacheFlags
import app.elder.account2.RemoteApi
import app.listing.HasMore
import app.paging.mapRefreshLiveData
import app.recommend.api.getDayRecommendList
import dalsanex.ixrovik.elder.utils.TimeFormatUtil
import dalsanex.ixrovik.elder.model.EntityListPage
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import dalsanex.ixrovik.elder.ui.recommend.model.BaseRecommendDailyModel
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendDailyEntityModel
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendDailyGroupTitleModel
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendDailyPage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

class RecommendDailyViewModel : BaseRefreshViewModel<BaseRecommendDailyModel>(), HasMore {

    private val dayState = DayRecommendState()
    /**
     * Base time for the day titles. It starts at construction time and is replaced by page.today
     * on each refresh; loadData reads it afterwards.
     */
    private var lastTimestamp: Long = System.currentTimeMillis()

    /**
     * 格式化天的标题文字
     *
     * 根据距离基准时间的天数返回日期描述：
     * - 0：今日推荐
     * - 1：昨日推荐
     * - 2：前天推荐
     * - 其他：MM月dd日推荐
     *
     * @param timestamp 基准时间戳（毫秒）
     * @param dayIndex 距基准时间的天数
     * @return 格式化后的标题文字
     */
    private fun formatDayTitle(timestamp: Long, dayIndex: Int): String {
        // Values 0 to 2 get fixed labels. Any other value, negative included, is subtracted as
        // days from timestamp: 5 gives the date five days before it, shown as month and day.
        return when (dayIndex) {
            0 -> "今日推荐"
            1 -> "昨日推荐"
            2 -> "前天推荐"
            else -> {
                try {
                    // 使用 Calendar 计算日期
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = timestamp
                    cal.add(Calendar.DAY_OF_MONTH, -dayIndex)
                    val formatted = TimeFormatUtil.formatDate(cal.timeInMillis, "MM月dd日")
                    "${formatted}推荐"
                } catch (e: Exception) {
                    // 格式化失败时返回默认值
                    "推荐"
                }
            }
        }
    }

    /**
     * 构建天视图的模型列表
     *
     * 将一天的数据转换为 BaseRecommendDailyModel 列表，包含：
     * - 标题模型（RecommendDailyGroupTitleModel）：天标题
     * - 实体模型（RecommendDailyEntityModel）：天下的实体
     *
     * @param page 天推荐页面数据
     * @param dayIndex 天索引（0-based）
     * @return 天视图的模型列表
     */
    private fun buildDayModels(page: RecommendDailyPage, dayIndex: Int): MutableList<BaseRecommendDailyModel> {
        // page.today is the base time for the title, and a null entityList yields a list holding
        // only the title.
        val dateTime = page.today

        val result = mutableListOf<BaseRecommendDailyModel>()

        // 添加天标题
        result.add(RecommendDailyGroupTitleModel(dayIndex, formatDayTitle(dateTime, dayIndex)))

        // 添加天下的实体
        val entityModels = page.entityList?.map { RecommendDailyEntityModel(it) } ?: emptyList()
        result.addAll(entityModels)

        return result
    }

    /**
     * Whether more can load depends only on the day list; the arguments are not consulted.
     */
    override fun hasMore(isPull: Boolean, isLoadMore: Boolean, data: List<*>): Boolean {
        return dayState.hasNextDay()
    }

    /**
     * Entities come from the state's current day. The title uses the day's day value, which
     * formatDayTitle treats as a distance in days from lastTimestamp.
     */
    override fun loadData() {
        val observable = RemoteApi.observeEntityList(dayState.getCurrentEntities())
            .observeOn(Schedulers.io())
            .map<List<BaseRecommendDailyModel>> { dataResult ->
                val result = mutableListOf<BaseRecommendDailyModel>()

                // 添加标题
                result.add(
                    RecommendDailyGroupTitleModel(
                        dayState.getCurrentDay(),
                        formatDayTitle(lastTimestamp, dayState.getCurrentDay())
                    )
                )

                // 添加实体
                val entityList = (dataResult.data as EntityListPage?)?.entityList
                val entityModels = if (entityList.isNullOrEmpty()) {
                    emptyList()
                } else {
                    entityList.map { RecommendDailyEntityModel(it) }
                }
                result.addAll(entityModels)
                result
            }
            .observeOn(AndroidSchedulers.mainThread())
        // The view model itself goes in as loaderPolicy, with isLoadMore true, unlike the false
        // used by refresh.
        observable.subscribeWithObserver(createHasMorePager(isPull = false, isLoadMore = true, loaderPolicy = this))
    }

    override fun wrapRefreshData(data: LiveData<RefreshData<List<BaseRecommendDailyModel>>?>): LiveData<RefreshData<List<BaseRecommendDailyModel>>?> {
        // Refresh data is routed through the day state before it reaches observers.
        return dayState.mapRefreshLiveData(data)
    }

    override fun refresh(isPull: Boolean) {
        // 重置状态
        dayState.reset()

        // The state is cleared first, so hasNextDay reports true until the new list arrives.
        // reverseCacheFlags turns isPull into the value given as dayEnd.
        val observable = RemoteApi.getDayRecommendList(RemoteApi.reverseCacheFlags(isPull, false))
            .observeOn(Schedulers.io())
            .doOnNext(dayState.createPageConsumer()) // 使用 DayRecommendState 的回调
            .map<List<BaseRecommendDailyModel>> { page ->
                lastTimestamp = page.today
                // doOnNext has already stored the day list at this point. This first screen is
                // built for index 0, so its title is 今日推荐.
                buildDayModels(page, 0)
            }

        observable.subscribeWithObserver(createHasMorePager(isPull = isPull, isLoadMore = false, loaderPolicy = this))
    }
}
