/*
 * Shows the VIP purchase list in a reduced form inside a parent dialog, reusing the base
 * VipFragment layout but hiding its user, service and first profit views. A VipPageInfo is passed
 * in through newInstance as the "data" argument. onCreateView changes the views, then
 * onViewCreated reads that argument back and binds the goods suits. When payment finishes or
 * succeeds, a parent DialogFragment is dismissed.
 */
package dalsanex.ixrovik.elder.ui.user.vip

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.user.vip.model.VipPageInfo

class VipInfoFragment : VipFragment() {

    private fun initView(view: View?) {
        view?.run {
            userInfoView.isVisible = false
            vipServiceView.isVisible = false
            vipProfitTV1.isVisible = false
            // Replaces any top margin the layout gave the price list with the dimen_4 value,
            // because the header views above it are hidden.
            setTopMargin(this@VipInfoFragment.resources.getDimensionPixelSize(R.dimen.dimen_4))
            findViewById<TextView>(R.id.vipRemindTV).isVisible = true
            findViewById<TextView>(R.id.tagPayTV).textSize = 18f
            findViewById<TextView>(R.id.tagPriceTV).textSize = 18f
            val vipProfitTV2 = findViewById<TextView>(R.id.vipProfitTV2)
            vipProfitTV2.isVisible = true
            highlightText(vipProfitTV2, "会员服务协议", Color.parseColor("#6a99d1"), false)
        }
    }

    private fun bindGoodsSuits(info: VipPageInfo) {
        initPayTypes()
        // Throws if goodsSuits is null, so the payload must carry a goods list.
        bindGoods(info.goodsSuits!!)
    }

    private fun setTopMargin(topMargin: Int) {
        // Writing layoutParams back asks the view to lay out again; changing the fetched object
        // alone would not reposition the list.
        val layoutParams = priceRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topMargin
        priceRecyclerView.layoutParams = layoutParams
    }

    override fun onPayFinished() {
        super.onPayFinished()
        val parentFragment = parentFragment
        // The isAdded check means a repeated call, such as the one from onPaySuccess, does nothing
        // once the dialog is removed.
        if (parentFragment is DialogFragment && parentFragment.isAdded) {
            parentFragment.dismissAllowingStateLoss()
        }
    }

    override fun onPaySuccess() {
        super.onPaySuccess()
        onPayFinished()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initView runs on the freshly inflated view before onViewCreated binds data; if the base
        // class returns null, nothing is changed.
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            initView(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is to a non-null type, so it throws when arguments or "data" are missing; only
        // newInstance sets them.
        val info = arguments?.getSerializable("data") as VipPageInfo
        bindGoodsSuits(info)
    }

    companion object {
        fun newInstance(vipPageInfo: VipPageInfo): VipInfoFragment {
            val args = bundleOf("data" to vipPageInfo)
            return VipInfoFragment().apply {
                arguments = args
            }
        }
    }
}
