/*
 * A bottom slide dialog that hosts VIP information. newInstance stores the VipPageInfo in the
 * arguments under "data". initContent inflates the dialog layout into the given root and sets the
 * title. onViewCreated reads the info back and places a VipInfoFragment into fragment_container,
 * so that container must exist in the inflated view by then.
 */
package app.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.user.vip.VipInfoFragment
import dalsanex.ixrovik.elder.ui.user.vip.model.VipPageInfo
import dialog.BaseSlideBottomDialog

class VipPageFragment : BaseSlideBottomDialog() {
    companion object {

        fun newInstance(vipPageInfo: VipPageInfo): VipPageFragment {
            val fragment = VipPageFragment()
            fragment.arguments = bundleOf("data" to vipPageInfo)
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast is non-null, so a dialog created without these arguments throws here.
        val vipPageInfo = arguments?.getSerializable("data") as VipPageInfo
        val fragment = VipInfoFragment.newInstance(vipPageInfo)
        // commitAllowingStateLoss lets this run even after state is saved, at the risk of the
        // child fragment being lost on restore.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss()
    }

    override fun initContent(rootView: ViewGroup) {
        LayoutInflater.from(context).inflate(R.layout.dialog_vip_page, rootView, true)
        setTitleText("开通会员")
    }
}
