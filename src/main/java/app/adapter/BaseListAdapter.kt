/*
 * Keeps a RecyclerView adapter's rows in one list and, after each change, publishes that same list
 * to a LiveData and redraws every row. Subclasses create and bind views, and clicks reach the
 * listener through dispatchItem with position and item. Each mutator sets LiveData.value, so it
 * must run on the main thread.
 */
package app.adapter

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.elder.user.OnItemClickListener

abstract class BaseListAdapter<T>: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: OnItemClickListener<T>? = null

    /**
     * The backing list itself. Changing it directly skips the LiveData update and
     * notifyDataSetChanged.
     */
    val items = ArrayList<T>()
    val itemsLiveData = MutableLiveData<List<T>>()

    override fun getItemCount(): Int {
        return items.size
    }

    open fun appendAll(newItems: List<T>) {
        items.addAll(newItems)
        itemsLiveData.value = items
        notifyDataSetChanged()
    }

    /**
     * Clears first, then reuses appendAll so the LiveData update and the redraw each happen once.
     */
    open fun replaceAll(newItems: List<T>) {
        items.clear()
        appendAll(newItems)
    }

    open fun addAllAt(index: Int, newItems: List<T>) {
        items.addAll(index, newItems)
        itemsLiveData.value = items
        notifyDataSetChanged()
    }

    open fun removeAt(index: Int) {
        // Out-of-range indices are ignored, while addAllAt throws for an index outside 0..size.
        if (index < 0 || index >= items.size) return
        items.removeAt(index)
        itemsLiveData.value = items
        notifyDataSetChanged()
    }

    open fun clear() {
        items.clear()
        itemsLiveData.value = items
        notifyDataSetChanged()
    }

    /**
     * Returns null for any out-of-range position, whereas getItem throws.
     */
    fun getItemOrNull(pos: Int): T? {
        return items.getOrNull(pos)
    }

    fun getItem(pos: Int): T {
        return items[pos]
    }

    fun dispatchItem(pos: Int, data: T) {
        listener?.onItemClick(pos, data)
    }
}
