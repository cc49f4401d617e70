/*
 * Binds a list of sleep timer options to rows that show each item's value text, with the suffix
 * text always hidden, and highlights the row whose position equals selectedPosition. Clicks go to
 * the optional listener. The adapter itself never changes selectedPosition, so the caller must set
 * it and refresh the rows for the highlight to move.
 */
package app.sleep

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.play.model.SleepItemModel

// The listener receives the adapter, the clicked item and its adapter position
class SleepTimerAdapter(val itemClickListener: ((SleepTimerAdapter, SleepItemModel, Int) -> Unit)? = null): BaseListAdapter<SleepItemModel>() {
    /**
     * A value of -1 means no row is highlighted.
     */
    var selectedPosition: Int = -1

    inner class SleepItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val valueText: TextView = itemView.findViewById(R.id.value_text)
        private val suffixText: TextView = itemView.findViewById(R.id.suffix_text)

        init {
            itemView.setOnClickListener {
                // If no item is found at the holder's current position, the click is ignored.
                val item = getItemOrNull(adapterPosition) ?: return@setOnClickListener
                itemClickListener?.invoke(this@SleepTimerAdapter, item, adapterPosition)
            }
            suffixText.visibility = View.GONE
        }

        fun bind(item: SleepItemModel) {
            valueText.text = item.valueOfText
            // The >= 0 check stops an unselected adapter (-1) from matching a holder whose
            // position is also -1.
            itemView.isSelected = selectedPosition >= 0 && selectedPosition == adapterPosition

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SleepItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_sleep_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItemOrNull(position)?:return
        if (holder is SleepItemViewHolder) {
            holder.bind(item)
        }
    }
}
