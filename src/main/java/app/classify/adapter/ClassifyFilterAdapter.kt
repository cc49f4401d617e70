/*
 * Lists filter entries in a RecyclerView, with the entry at selectedPosition marked as selected;
 * the first entry starts selected. Clicking another row passes this adapter and the row's position
 * to onItemSelected. Only a true result moves selectedPosition and redraws every row, so the
 * callback can turn a change down. Each bind compares the holder's position with selectedPosition
 * to set the name view's selected state and typeface.
 */
package app.classify.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.classify.model.ClassifyFilterModel
import dalsanex.ixrovik.elder.utils.setBoldTypeface

class ClassifyFilterAdapter(list: List<ClassifyFilterModel>? = null,
                            val onItemSelected: ((ClassifyFilterAdapter, Int) -> Boolean)? = null) : BaseListAdapter<ClassifyFilterModel>() {

    /**
     * All holders read this value. Set it before rows bind, because assigning it directly does not
     * redraw anything.
     */
    var selectedPosition = 0

    init {
        if (list != null) {
            replaceAll(list)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_classify_filter_item, parent, false)
        return ClassifyFilterViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ClassifyFilterViewHolder) {
            getItemOrNull(position)?.let {
                holder.bind(it)
            }
        }
    }

    inner class ClassifyFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView = itemView.findViewById<TextView>(R.id.name)

        init {
            itemView.setOnClickListener {
                // The selection only moves when the listener accepts it
                if (selectedPosition != adapterPosition) {
                    // With no callback the call gives null rather than true, so the selection
                    // never changes.
                    if (onItemSelected?.invoke(this@ClassifyFilterAdapter, adapterPosition) == true) {
                        selectedPosition = adapterPosition
                        // Redraws every row so that both the old and the new selected rows bind
                        // again.
                        notifyDataSetChanged()
                    }
                }
            }
        }

        fun bind(item: ClassifyFilterModel) {
            nameView.text = item.name
            if (adapterPosition == selectedPosition) {
                nameView.isSelected = true
                nameView.setBoldTypeface(bold = false)
            } else {
                nameView.isSelected = false
                nameView.setBoldTypeface(bold = true)
            }
        }
    }
}
