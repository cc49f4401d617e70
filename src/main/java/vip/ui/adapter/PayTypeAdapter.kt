/*
 * Shows a single-choice list of payment methods. The adapter stores the index of the chosen row.
 * Each bind marks only that row's selected view and installs a click listener that moves the
 * choice. getSelectedItem reads the chosen entry back, and the first entry starts out chosen.
 */
package vip.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.user.vip.model.PayTypeItem

class PayTypeAdapter(private val dataList: List<PayTypeItem>) :
    RecyclerView.Adapter<PayTypeAdapter.PayTypeViewHolder>() {
    /**
     * This starts at 0, so getSelectedItem throws IndexOutOfBoundsException when dataList is
     * empty.
     */
    private var selectedPosition = 0

    fun getSelectedItem() = dataList[selectedPosition]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayTypeViewHolder {
        return PayTypeViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pay_type, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PayTypeViewHolder, position: Int) {
        val itemData = dataList[position]
        holder.iconView.setImageResource(itemData.icon)
        holder.nameText.text = itemData.name
        // Screen readers announce the method name with a fixed prefix.
        holder.nameText.contentDescription = "支付方式：${itemData.name}"

        holder.selectedView.isSelected = selectedPosition == position

        // The listener keeps the position from bind time. That stays correct because every
        // selection change rebinds all rows.
        holder.itemView.setOnClickListener {
            selectPosition(position)
        }
    }

    /**
     * A full rebind is needed so the previously chosen row clears its mark. The position is not
     * range-checked here.
     */
    fun selectPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataList.size

    class PayTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<ImageView>(R.id.iconIV)
        val nameText = itemView.findViewById<TextView>(R.id.typeTV)
        val selectedView = itemView.findViewById<ImageView>(R.id.selectedIV)
    }
}
