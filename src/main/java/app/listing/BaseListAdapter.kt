/*
 * Keeps an ordered item list for a CommonNavigatorAdapter, reports its size as the count, and
 * notifies the navigator after each change; setItems clears the list and then reuses addItems.
 */
package app.listing

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

abstract class BaseListAdapter<T>(val bindListener: ((BaseListAdapter<*>, Int) -> Unit)? =
                                          null) : CommonNavigatorAdapter() {
    private val items: MutableList<T> = mutableListOf()

    override fun getCount(): Int {
        return items.size
    }

    fun addItems(list: List<T>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    fun getItem(position: Int) : T ?{
        return items.getOrNull(position)
    }

    fun setItems(list: List<T>) {
        items.clear()
        addItems(list)
    }
}
