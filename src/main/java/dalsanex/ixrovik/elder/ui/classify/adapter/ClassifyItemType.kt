/*
 * Names the two row kinds a classify list can hold.
 */
package dalsanex.ixrovik.elder.ui.classify.adapter

/**
 * 分类列表的行类型：筛选头、书籍
 */
enum class ClassifyItemType {
    FilterHead, Item
}
