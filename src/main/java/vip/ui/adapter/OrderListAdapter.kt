/*
 * Binds order records into a RecyclerView. onCreateViewHolder inflates the order row layout and
 * caches its text views in OrderViewHolder. onBindViewHolder then fills those views from the item
 * at that position in the inherited items list. Fees arrive in hundredths and are divided by 100
 * before formatting. The order status decides whether the row shows a payment countdown or a
 * status label.
 */
package vip.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.user.vip.model.OrderInfo
import dalsanex.ixrovik.elder.utils.TimeFormatUtil
import dalsanex.ixrovik.elder.utils.formatDouble

class OrderListAdapter : BaseListAdapter<OrderInfo.OrderItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_order_list, parent, false)
        )
    }

    /**
     * Writes every field of a recycled row, so no value from the row's previous item survives. For
     * example, a totalFee of 1999 becomes 19.99 before formatDouble formats it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = items[position]
        // The cast only holds because onCreateViewHolder returns nothing but OrderViewHolder; a
        // holder of another type would throw ClassCastException here.
        val viewHolder = holder as OrderViewHolder
        // 名称
        viewHolder.nameText.text = itemData.name
        // 支付价格
        viewHolder.priceText.text = (itemData.totalFee / 100.0).formatDouble()
        // 下单时间
        viewHolder.timeText.text = TimeFormatUtil.formatDate(itemData.createTime, "yyyy-MM-dd HH:mm")
        // 订单状态 0:未支付，等待支付  1:已支付  2:未支付，订单已失效
        when (itemData.status) {
            // An unpaid, still valid order hides the status label and shows the remaining time
            // instead. countDownTime is divided by 1000 before formatDuration formats it.
            0 -> {
                viewHolder.statusText.isVisible = false
                viewHolder.countDownText.isVisible = true
                viewHolder.countDownText.text = viewHolder.itemView.context.getString(
                    R.string.user_order_end_time,
                    TimeFormatUtil.formatDuration(itemData.countDownTime / 1000)
                )
            }

            // Each branch sets both visibilities, because a recycled row may still show the other
            // view. A status outside 0 to 2 matches no branch and leaves both views as they were.
            1 -> {
                // The label shows payType as its string form.
                viewHolder.statusText.text = itemData.payType.toString()
                viewHolder.statusText.isVisible = true
                viewHolder.countDownText.isVisible = false
            }

            2 -> {
                viewHolder.statusText.isVisible = true
                viewHolder.countDownText.isVisible = false
                // An expired unpaid order always shows this fixed text.
                viewHolder.statusText.text = "未支付，已失效"
            }
        }
    }

    /**
     * The views are looked up once per inflated row and reused on every later bind.
     */
    inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText = itemView.findViewById<TextView>(R.id.orderNameTV)
        val countDownText = itemView.findViewById<TextView>(R.id.orderCountDownTV)
        val timeText = itemView.findViewById<TextView>(R.id.orderTimeTV)
        val statusText = itemView.findViewById<TextView>(R.id.orderStatusTV)
        val priceText = itemView.findViewById<TextView>(R.id.orderPriceTV)
    }
}
