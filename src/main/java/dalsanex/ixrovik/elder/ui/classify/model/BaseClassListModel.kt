package dalsanex.ixrovik.elder.ui.classify.model

/**
 * 分类列表的行：筛选头或书籍
 */
interface BaseClassListModel
