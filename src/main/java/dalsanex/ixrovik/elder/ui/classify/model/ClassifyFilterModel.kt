/*
 * Builds the fixed option lists for the classify filters, each entry pairing a string id with a
 * display name. Every call returns a new list, so each ClassListFilterModel default gets its own
 * instance; the sort list has four entries, the state and vip lists three each, and selectIndex
 * points into this order.
 */
package dalsanex.ixrovik.elder.ui.classify.model

data class ClassifyFilterModel(val id: String, val name: String) {
    companion object {
        fun getAllSortModel(): List<ClassifyFilterModel> {
            return listOf(
                ClassifyFilterModel("31000", "智能排序"),
                ClassifyFilterModel("10001", "最高人气"),
                ClassifyFilterModel("10002", "最新"),
                ClassifyFilterModel("10003", "最多评论")
            )
        }

        fun getAllStateModel(): List<ClassifyFilterModel> {
            return listOf(
                ClassifyFilterModel("", "全部"),
                ClassifyFilterModel("10006", "连载"),
                ClassifyFilterModel("10005", "完结")
            )
        }

        fun getAllVipModel(): List<ClassifyFilterModel> {
            return listOf(
                ClassifyFilterModel("", "全部"),
                ClassifyFilterModel("10008", "免费"),
                ClassifyFilterModel("10009", "会员")
            )
        }
    }
}
