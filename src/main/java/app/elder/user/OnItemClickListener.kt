/*
 * Item-click callback for lists, with an optional no-op update callback.
 */
package app.elder.user

fun interface OnItemClickListener<T> {
    fun onItemClick(position: Int, data: T)

    fun onItemUpdated(position: Int, item: T) {}
}
