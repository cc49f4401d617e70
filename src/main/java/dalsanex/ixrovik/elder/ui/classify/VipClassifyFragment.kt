/*
 * Adds a membership banner to the classify screen. initViews binds it and fills its button from a
 * cached minimum price, falling back to a remote user-info call when nothing is cached. onResume
 * shows the banner only to non-members, and a click opens VipActivity.
 */
package dalsanex.ixrovik.elder.ui.classify

import app.elder.user.UserPrefs
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.UserInfo
import dalsanex.ixrovik.elder.ui.user.vip.VipActivity
import dalsanex.ixrovik.elder.utils.formatDouble
import io.reactivex.disposables.Disposable
import app.prefs.SharedPrefs
import unnamed.getUserInfo

class VipClassifyFragment : ClassifyFragment() {
    override val layoutId: Int
        get() = R.layout.fragment_vip_classify
    override val labelId: Int
        get() = super.labelId

    private lateinit var vipAdLayout: View
    private lateinit var vipAdBtn: TextView

    private var disposable: Disposable? = null

    override fun createListFragment(position: Int): ClassifyListFragment {
        return ClassifyListFragment.Factory.newInstance(position, true)
    }

    override fun initViews(view: View) {
        super.initViews(view)

        vipAdLayout = view.findViewById(R.id.vip_ad_layout)
        // Both views must be bound before refreshVipPrice, because showVipPrice writes vipAdBtn at
        // once.
        vipAdBtn = view.findViewById(R.id.vip_ad_btn)

        vipAdLayout.setOnClickListener { v -> onVipAdClick(v) }
        refreshVipPrice()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing keeps onUserInfoLoaded from running after the fragment is destroyed.
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        val isVip = UserPrefs.isVip()

        // Reads the lateinit vipAdLayout, so initViews must have run first; visibility is changed
        // only when it disagrees with membership.
        if (isVip && vipAdLayout.visibility == View.VISIBLE) {
            vipAdLayout.visibility = View.GONE
        } else if (!UserPrefs.isVip() && vipAdLayout.visibility != View.VISIBLE) {
            vipAdLayout.visibility = View.VISIBLE
        }
    }

    private fun onVipAdClick(view: View) {
        context?.let { context ->
            val intent = Intent(context, VipActivity::class.java)
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private fun refreshVipPrice() {
        val cachePrice = SharedPrefs.instance.getInt2("app_elder_preferences", "vipMinPrice", -1)
        // -1 is the default when nothing is cached, so any negative value counts as no stored
        // price.
        if (cachePrice < 0) {
            showVipPrice(-1)

            disposable = RemoteApi.getUserInfo().subscribe(this::onUserInfoLoaded)
        } else {
            showVipPrice(cachePrice)
        }
    }

    private fun onUserInfoLoaded(data: UserInfo) {
        // Ignores the returned UserInfo and re-reads the cache; if the value is still not
        // positive, the label without a price stays.
        val cachePrice = SharedPrefs.instance.getInt2("app_elder_preferences", "vipMinPrice", -1)
        showVipPrice(cachePrice)
    }

    private fun showVipPrice(minPrice: Int) {

        // The price is divided by 100, so 1990 becomes 19.9 before formatDouble; zero or negative
        // falls through to the label without a price.
        if (minPrice > 0) {
            val price = (minPrice / 100.0).formatDouble()
            vipAdBtn.text = "${price}元开通会员"
            return
        }

        vipAdBtn.text = "开通会员"
    }

    override fun refreshData() {
        uiStateHelp.showLoading()
        viewModel.loadLabelTypes(true)
    }
}
