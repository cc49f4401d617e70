/*
 * Pairs a filter's options with the selected index, starting at zero.
 */
package dalsanex.ixrovik.elder.ui.classify.model

data class ClassifyFilterListData(val data: List<ClassifyFilterModel>, var selectIndex: Int = 0)
