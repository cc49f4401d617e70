/*
 * Holds the filter bar state: a loading flag plus sort, vip and state option lists, each starting
 * with its first option selected.
 */
package dalsanex.ixrovik.elder.ui.classify.model

data class ClassListFilterModel(
    var isLoading: Boolean = false,
    val sortData: ClassifyFilterListData = ClassifyFilterListData(ClassifyFilterModel.getAllSortModel()),
    val vipData: ClassifyFilterListData = ClassifyFilterListData(ClassifyFilterModel.getAllVipModel()),
    val stateData: ClassifyFilterListData = ClassifyFilterListData(ClassifyFilterModel.getAllStateModel())
) : BaseClassListModel
