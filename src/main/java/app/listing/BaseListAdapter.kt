package app.listing

import adapter.BaseAdapter

abstract class BaseListAdapter<T>(val bindListener: ((BaseListAdapter<*>, Int) -> Unit)? =
                                          null) : BaseAdapter() {
    private val items: MutableList<T> = mutableListOf()

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(list: List<T>) {
        items.addAll(list)
        notifyDataChanged()
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    fun getItem(position: Int) : T ?{
        return items.getOrNull(position)
    }

    /**
     * After clearing, addItems does the single notifyDataChanged.
     */
    fun setItems(list: List<T>) {
        items.clear()
        addItems(list)
    }
}
