/*
 * Shows resource labels in a popup list and highlights the one at selectedPosition. A click only
 * reports the row's position through onItemClickListener; the adapter never changes
 * selectedPosition itself. The caller has to update it and refresh the list before the highlight
 * moves. Binding sets the text, selected state, typeface and top padding from whether the row is
 * the selected one.
 */
package app.classify.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.ResourceLabelType
import dalsanex.ixrovik.elder.utils.setBoldTypeface

class LabelPopupAdapter(val onItemClickListener: (Int) -> Unit) : BaseListAdapter<ResourceLabelType>() {

    var selectedPosition = 0
    /**
     * Read once per adapter from the application resources and reused as the selected row's top
     * padding.
     */
    private val labelPadding = MainApplication.application.resources.getDimensionPixelSize(R.dimen.dimen_2)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_classify_label_popup_click, parent, false)
        return LabelPopupViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getItemOrNull(position)?.run {
            if (holder is LabelPopupViewHolder) {
                holder.labelView.text = this.labelName
                holder.labelView.isSelected = selectedPosition == position
                holder.labelView.setBoldTypeface(selectedPosition != position)
                // Only the selected label gets the top padding
                if (selectedPosition != position) {
                    // Padding is reset here because a recycled view may still carry the selected
                    // row's padding.
                    holder.labelView.setPadding(0, 0, 0, 0)
                } else {
                    holder.labelView.setPadding(0, labelPadding, 0, 0)
                }
            }
        }
    }

    inner class LabelPopupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val labelView = itemView.findViewById<View>(R.id.classify_label_text) as TextView

        init {
            itemView.setOnClickListener {
                getItemOrNull(adapterPosition)?.run {
                    onItemClickListener.invoke(adapterPosition)
                }
            }
        }
    }
}
