package app.recommend.viewmodel

import app.paging.RefreshListener
import dalsanex.ixrovik.elder.model.EntitiesIds
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendDailyPage
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendDailyPageData
import io.reactivex.functions.Consumer

/**
 * 每日推荐状态管理
 *
 * 负责管理 dayList 与当前天索引。
 * 实现 RefreshListener 接口用于分页管理。
 */
class DayRecommendState : RefreshListener {

    /** 当前加载到的天列表索引（从 0 开始） */
    private var currentIndex = 0

    /** 所有天的推荐数据列表 */
    private var dayList: List<RecommendDailyPageData>? = null

    /**
     * 判断是否有下一页
     *
     * @return 天列表未加载或还有更多天的数据时为 true，列表为空或已到最后一天时为 false
     */
    fun hasNextDay(): Boolean {
        val total = dayList?.size ?: return true
        // A missing list reports true, so loading is allowed before any day is known; an empty
        // list reports false. With 3 days, indexes 0 and 1 give true and 2 gives false.
        return currentIndex < total - 1
    }

    /**
     * 获取当前天的推荐数据列表
     *
     * @return 当前天的实体列表，没有则返回 null
     */
    fun getCurrentEntities(): List<EntitiesIds>? {
        return dayList?.getOrNull(currentIndex)?.entities
    }

    /**
     * 获取当前天的 day 值
     *
     * @return 当前天对应的 day 值，没有则返回 0
     */
    fun getCurrentDay(): Int {
        return dayList?.getOrNull(currentIndex)?.day ?: 0
    }

    /**
     * 页面加载回调
     *
     * 用新页面的天列表替换已有列表。
     */
    fun updatePage(page: RecommendDailyPage?) {
        // A null page leaves the previous list in place.
        if (page != null) {
            this.dayList = page.dayRecommendList
        }
    }

    /**
     * 创建页面加载回调 Consumer
     */
    fun createPageConsumer(): Consumer<RecommendDailyPage> {
        return Consumer { page ->
            updatePage(page)
        }
    }

    /**
     * 重置状态（用于刷新）
     */
    fun reset() {
        currentIndex = 0
        dayList = null
    }

    /**
     * 实现 RefreshListener 接口
     *
     * 参数为 true 且未到最后一天时天索引加 1，用于分页管理。
     *
     * @return 始终返回 true
     */
    override fun onListUpdated(isRefresh: Boolean): Boolean {
        // The index moves only when the argument is true, and never past the last day, so the
        // getters stay in range.
        if (isRefresh) {
            val total = dayList?.size ?: 0
            // 防止越界访问
            if (currentIndex < total - 1) {
                currentIndex++
            }
        }
        return true
    }
}
