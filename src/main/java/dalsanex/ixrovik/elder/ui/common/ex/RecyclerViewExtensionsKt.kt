/*
 * Wires a RecyclerView with its layout manager, adapter, optional decoration and fixed-size flag
 * in one call.
 */
package dalsanex.ixrovik.elder.ui.common.ex

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.setupRecyclerView(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>,
    itemDecoration: RecyclerView.ItemDecoration? = null,
    fixedSize: Boolean = true
) {
    setHasFixedSize(fixedSize)
    this.layoutManager = layoutManager
    this.adapter = adapter
    // The decoration is added rather than replaced, so repeated calls stack decorations.
    itemDecoration?.let { addItemDecoration(it) }
}
