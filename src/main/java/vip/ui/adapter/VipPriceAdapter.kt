/*
 * Lists membership price plans, one of which is chosen. Three adapter fields feed every bind: the
 * selected index, the top-margin flag and the row height. Each setter stores its value and calls
 * notifyDataSetChanged so all rows rebind with it. A bind writes the plan name, price, saving
 * amount, saving description and activity label, plus the selected state and shadow color of the
 * row's ShadowDrawableLayout. getSelectedItem returns the plan at the stored index.
 */
package vip.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.user.vip.model.VipPageInfo
import dalsanex.ixrovik.elder.utils.formatDouble
import dalsanex.ixrovik.elder.view.ShadowDrawableLayout

class VipPriceAdapter(private val dataList: List<VipPageInfo.GoodsSuitsItem>) :
    RecyclerView.Adapter<VipPriceAdapter.VipPriceViewHolder>() {
    private var selectedPosition = 0
    /**
     * When true, every row gets a top margin from the dimen_12 resource; when false, the margin is
     * 0.
     */
    private var topMarginEnabled = false
    /**
     * Rows bound before setItemHeight is called get a height of 0.
     */
    private var itemHeight = 0

    /**
     * Fees are in hundredths; a fee of 2500 becomes 25.0 before formatDouble formats it.
     */
    private fun formatPrice(fee: Int) = (fee / 100.0).formatDouble()

    fun getSelectedItem() = dataList[selectedPosition]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipPriceViewHolder {
        return VipPriceViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vip_price, parent, false)
        )
    }

    override fun onBindViewHolder(holder: VipPriceViewHolder, position: Int) {
        val itemData = dataList[position]
        holder.productNameText.text = itemData.productName
        holder.shadowLayout.isSelected = selectedPosition == position
        // 当前价格，优先使用优惠后价格
        val price = if (itemData.discountTotalFee > 0) {
            // A positive discount price wins. With discountTotalFee 1800 and totalFee 2500, the
            // row prices 1800.
            itemData.discountTotalFee
        } else {
            // A discountTotalFee of 0 or less falls back to the full price.
            itemData.totalFee
        }
        holder.priceText.text = formatPrice(price)

        // 设置阴影颜色
        if (selectedPosition == position) {
            holder.shadowLayout.isSelected = true
            // Only the chosen row gets this shadow color; every other row gets the second one.
            holder.shadowLayout.setShadowColor(Color.parseColor("#52e1bb72"))
        } else {
            holder.shadowLayout.isSelected = false
            holder.shadowLayout.setShadowColor(Color.parseColor("#0f000000"))
        }

        // Assigning the params back, rather than only changing the height, makes the view apply
        // the new height.
        holder.shadowLayout.layoutParams = holder.shadowLayout.layoutParams.apply {
            height = itemHeight
        }

        // 顶部边距
        val margin = if (topMarginEnabled) {
            holder.itemView.context.resources.getDimensionPixelSize(R.dimen.dimen_12)
        } else {
            0
        }
        (holder.shadowLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // The cast assumes the parent layout gives the shadow layout margin-capable params;
            // otherwise it throws ClassCastException.
            topMargin = margin
            holder.shadowLayout.layoutParams = this
        }

        // 优惠金额
        if (itemData.savingFee > 0) {
            // The saving amount is shown only when positive and uses the same hundredths
            // conversion as the price.
            holder.saleText.isVisible = true
            holder.saleText.text = holder.itemView.resources.getString(
                R.string.vip_price_discount,
                formatPrice(itemData.savingFee)
            )
        } else {
            holder.saleText.isVisible = false
        }
        // 优惠的描述
        if (itemData.savingFeeDesc.isNullOrEmpty()) {
            // The sale views are removed from layout when empty, so they take no space.
            holder.saleDescText.isVisible = false
        } else {
            holder.saleDescText.isVisible = true
            holder.saleDescText.text = itemData.savingFeeDesc
        }
        // 活动
        if (itemData.marketActivity.isNullOrEmpty()) {
            // isInvisible hides the label but keeps its space, so rows with and without an
            // activity keep the same layout.
            holder.activityText.isInvisible = true
        } else {
            holder.activityText.isVisible = true
            holder.activityText.text = itemData.marketActivity
        }

        // Tapping any row makes it the chosen plan and rebinds every row.
        holder.itemView.setOnClickListener {
            selectPosition(position)
        }
    }

    fun setTopMarginEnabled(enabled: Boolean) {
        topMarginEnabled = enabled
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataList.size

    fun setItemHeight(height: Int) {
        itemHeight = height
        notifyDataSetChanged()
    }

    fun selectPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    inner class VipPriceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productNameText = itemView.findViewById<TextView>(R.id.productNameTV)
        val saleText = itemView.findViewById<TextView>(R.id.saleTV)
        val saleDescText = itemView.findViewById<TextView>(R.id.saleDescTV)
        val priceText = itemView.findViewById<TextView>(R.id.priceTV)
        val activityText = itemView.findViewById<TextView>(R.id.vipActivityTV)
        val shadowLayout = itemView.findViewById<ShadowDrawableLayout>(R.id.shadowLayout)
    }
}
