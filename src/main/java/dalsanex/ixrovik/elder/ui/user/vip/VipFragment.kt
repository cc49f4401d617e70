/*
 * Builds the membership purchase page. loadData fetches the page info and fills the pay-type list,
 * the benefits view and a three-column price grid. The pay button sends a logged-out user to
 * one-key login. Otherwise it either creates a friend-pay order and shows its share dialog (pay
 * type -1), or submits PayParams to the chosen pay service. Payment results come back through
 * payListener, either directly or via WeChat BaseResp events delivered by EventBus. All tracked
 * subscriptions live in compositeDisposable, which is recreated in onViewCreated and disposed in
 * onDestroy; subclasses can hook onPayFinished, onPaySuccess and highlightText.
 */
package dalsanex.ixrovik.elder.ui.user.vip

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.elder.user.UserPrefs
import dalsanex.ixrovik.core.font.FontUtils
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.login.OneKeyLoginHelper
import dalsanex.ixrovik.elder.ui.user.vip.model.VipPageInfo.GoodsSuitsItem
import dalsanex.ixrovik.elder.ui.user.vip.view.VipServiceProfitView
import dalsanex.ixrovik.elder.ui.user.vip.view.VipUserView
import dalsanex.ixrovik.elder.ui.web.WebViewActivity
import dalsanex.ixrovik.elder.utils.AppSettings
import dalsanex.ixrovik.elder.utils.NetworkUtils
import dalsanex.ixrovik.elder.utils.PayHelper
import dalsanex.ixrovik.elder.utils.ThrottledClickListener
import dalsanex.ixrovik.elder.utils.ToastUtils
import chapter.ChapterIndex
import com.evronia.lib.pay.data.PayNoticeResult
import com.evronia.lib.pay.data.PayParams
import com.evronia.lib.pay.server.PayServer
import com.evronia.lib.pay.trade.IPayListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.vip.WxFriendPayDialog
import app.elder.account2.RemoteApi
import spacing.SpaceItemDecoration
import app.track.fragment.TrackedFragment
import app.listing.UiStateManager
import app.listing.createUiStateManager
import unnamed.getUserInfo
import vip.ui.adapter.PayTypeAdapter
import vip.ui.adapter.VipPriceAdapter

open class VipFragment : TrackedFragment() {
    lateinit var userInfoView: VipUserView
    lateinit var vipServiceView: VipServiceProfitView
    protected lateinit var priceRecyclerView: RecyclerView
    private lateinit var payTypeRecyclerView: RecyclerView
    private lateinit var paymentLayout: View
    protected lateinit var vipProfitTV1: TextView
    /**
     * Stays null until bindGoods runs. While it is null, pay returns before showing any loading.
     */
    private var goodsAdapter: VipPriceAdapter? = null
    /**
     * Rebuilt by initPayTypes on every successful page load; pay reads its selected item.
     */
    private var payTypeAdapter: PayTypeAdapter? = null
    private lateinit var uiStateHelp: UiStateManager
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Replaced by the page's vipDesc1 when that is non-empty. It is read only when the protocol
     * text is tapped, so it always uses the latest value.
     */
    private var protocolUrl: String = "https://m.audio-vip.example/h5/help/vip_service_protocol"

    override fun getTrackId(): String = "DL1"

    override fun isEventBusEnabled(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_vip_page, container, false)
        initView(rootView)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable?.dispose()
    }

    /**
     * Only event values 0 and 1 refresh the user header; any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: ChapterIndex) {
        if (event.value == 0 || event.value == 1) {
            userInfoView.refreshUserInfo()
        }
    }


    /**
     * WeChat SDK responses arrive here on the main thread. They are handled only while the
     * fragment has a context and go through the same payListener as the other pay services.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(resp: BaseResp) {
        context?.let {
            PayHelper.handleWxResponse(resp, payListener)
        }
    }

    /**
     * Wires the views. The uiState retry action calls loadData again, and the protocol highlight
     * relies on the layout text of vipProfitTV1 containing the key.
     */
    private fun initView(view: View) {
        vipServiceView = view.findViewById(R.id.vipServiceProfitView)
        priceRecyclerView = view.findViewById(R.id.priceRecyclerView)
        priceRecyclerView.run {
            layoutManager = GridLayoutManager(context, 3)
            setHasFixedSize(true)
            // Spacing is computed from the fixed item width, with no extra vertical gap between
            // rows.
            addItemDecoration(SpaceItemDecoration.withItemWidth(resources.getDimensionPixelSize(R.dimen.vip_price_item_width)).apply { setVerticalSpace(0) })
        }
        userInfoView = view.findViewById(R.id.userView)
        vipProfitTV1 = view.findViewById(R.id.vipProfitTV1)
        highlightText(vipProfitTV1, "会员服务协议", Color.parseColor("#333332"), true)

        payTypeRecyclerView = view.findViewById(R.id.payTypeRecyclerView)
        payTypeRecyclerView.run {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
        }

        paymentLayout = view.findViewById(R.id.paymentBtn)
        // ThrottledClickListener keeps rapid repeated taps from starting several payments.
        paymentLayout.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                pay()
            }
        })
        uiStateHelp = view.findViewById<View>(R.id.uiStateView).createUiStateManager {
            loadData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any subscriptions from a previous view are disposed before a fresh container is made, so
        // stale callbacks cannot touch the new views.
        compositeDisposable?.dispose()
        compositeDisposable = CompositeDisposable()
        loadData()
    }

    /**
     * Login is checked first. Next the selected price item, then the selected pay type picks the
     * path: -1 creates a friend-pay order, and any other type submits directly to that pay
     * service.
     */
    private fun pay() {
        if (!UserPrefs.isLoggedIn()) {
            activity?.let {
                OneKeyLoginHelper.start(it, null)
            }
            return
        }
        val selectedItem = goodsAdapter?.getSelectedItem() ?: return
        showLoading("支付中")
        val payType = payTypeAdapter?.getSelectedItem()!!.type
        if (payType == -1) {
            createOrder(selectedItem)
        } else {
            val type = PayHelper.buildAttachInfo(selectedItem)
            // Product count and price are converted to Long for PayParams, and the attach info
            // built from the item rides along.
            val payParams = PayParams(23, selectedItem.productNum.toLong(), selectedItem.price.toLong(), type)
            PayHelper.getPayService(payType)!!.submit(activity, payParams, payListener)
        }
    }

    /**
     * 创建订单，成功后弹出好友代付对话框
     */
    private fun createOrder(selectedItem: GoodsSuitsItem) {
        val type = PayHelper.buildAttachInfo(selectedItem)
        // Runs the order request on the io scheduler and handles the result on the main thread. On
        // success it calls onPayFinished, hides loading and shows WxFriendPayDialog with the share
        // URL, price and product name if an activity is still attached. On error it toasts the
        // PayNoticeResult message or a generic failure.
        val disposable = PayServer.execOrder(73, 0, selectedItem.productNum.toLong(), selectedItem.price.toLong(), type, -1, -1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            onPayFinished()
            hideLoading()
            val shareUrl = it.shareUrl
            val activity: FragmentActivity? = activity
            if (activity != null) {
                val supportFragmentManager = activity.supportFragmentManager
                if (supportFragmentManager != null) {
                    WxFriendPayDialog.newInstance(it.shareUrl, selectedItem.price, selectedItem.productName!!).show(supportFragmentManager, "wxFriendPayDialogFragment")
                }
            }
        }) { hideLoading()
            val msg = if (it is PayNoticeResult) it.msg else "支付失败"
            ToastUtils.showError(msg)
        }
        // Tracked so the request is disposed with the fragment.
        compositeDisposable?.add(disposable)
    }

    /**
     * An empty hook for subclasses, called only after a friend-pay order is created.
     */
    protected open fun onPayFinished(){

    }

    /**
     * Loading is hidden on every outcome. A null result gives a generic error, status 0 counts as
     * success, and any other status toasts the server's message.
     */
    private val payListener = object : IPayListener {
        override fun callback(result: PayNoticeResult?) {
            hideLoading()
            if (result == null) {
                ToastUtils.showError("支付失败")
            }  else if (result.status == 0) {
                onPaySuccess()
            } else {
                ToastUtils.showError(result.msg)
            }
        }

        override fun payContractResult(str: String?, i: Int) {

        }
    }

    /**
     * Saves the pay type's typeName under last_pay_type so initPayTypes preselects it next time,
     * then reloads the user info and refreshes the header.
     */
    protected open fun onPaySuccess() {
        ToastUtils.showSuccess(context, "支付成功")
        AppSettings.putString("last_pay_type", payTypeAdapter?.getSelectedItem()?.typeName)
        RemoteApi.getUserInfo().subscribe {
            userInfoView.refreshUserInfo()
        }
    }


    /**
     * doOnSubscribe hides the pay button and shows the loading state before the request starts.
     * doOnNext fills the pay types, protocol URL and benefits, and map keeps only goodsSuits.
     * Success clears the state, shows the pay button and binds the goods if present. An error
     * shows "error" when the network is connected and "net_error" otherwise.
     */
    protected fun loadData() {
        val disposable = RemoteApi.observeVipPage()
            .doOnSubscribe {
                paymentLayout.visibility = View.GONE
                uiStateHelp.showState("loading")
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                initPayTypes()

                if (!it.vipDesc1.isNullOrEmpty()) {
                    protocolUrl = it.vipDesc1
                }
                vipServiceView.bindData(it.vipRights!!, it.vipDesc2)
            }
            .map {
                it.goodsSuits
            }
            .subscribe({
                uiStateHelp.clearState()
                paymentLayout.visibility = View.VISIBLE
                it?.let {
                    bindGoods(it)
                }
            }) {
                uiStateHelp.clearState()
                uiStateHelp.showState(if (NetworkUtils.isNetworkConnected(MainApplication.getApplication())) "error" else "net_error")
            }
        compositeDisposable?.add(disposable)
    }

    protected fun initPayTypes() {
        val typeList = PayHelper.getAvailablePayTypes()
        // An empty saved value falls back to the default pay type's string form.
        val lastPayType = AppSettings.getString("last_pay_type", "").let {
            it.ifEmpty { PayHelper.getDefPayType().toString() }
        }
        // A missing name gives -1, which is coerced to 0. For example, with types [A, B] and a
        // saved "B" the index is 1; with a saved "C" it is 0.
        val index = typeList.indexOfFirst {
            it.typeName == lastPayType
        }.coerceAtLeast(0)
        payTypeAdapter = PayTypeAdapter(typeList)
        payTypeAdapter!!.selectPosition(index)
        payTypeRecyclerView.adapter = payTypeAdapter
    }

    /**
     * The checked item is preselected. The top margin is added only if some item has a market
     * activity, and one shared height is used for every cell.
     */
    protected fun bindGoods(dataList: List<GoodsSuitsItem>) {
        goodsAdapter = VipPriceAdapter(dataList)
        goodsAdapter!!.selectPosition(findCheckedIndex(dataList))

        goodsAdapter!!.setTopMarginEnabled(hasMarketActivity(dataList))
        goodsAdapter!!.setItemHeight(calcItemHeight(dataList))
        priceRecyclerView.adapter = goodsAdapter
    }

    //是否有活动区域
    private fun hasMarketActivity(list: List<GoodsSuitsItem>): Boolean {
        val size = list.size
        for (i in 0 until size) {
            val marketActivity = list[i].marketActivity
            if (!marketActivity.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    //计算item高度
    private fun calcItemHeight(list: List<GoodsSuitsItem>): Int {
        val size = list.size
        var hasSavingFee = false
        var hasSavingDesc = false
        for (i in 0 until size) {
            val item = list[i]
            if (item.savingFee > 0) {
                hasSavingFee = true
            }
            if (!TextUtils.isEmpty(item.savingFeeDesc)) {
                hasSavingDesc = true
            }
        }
        return resources.getDimensionPixelSize(if (hasSavingFee && hasSavingDesc) R.dimen.dimen_158 else if (hasSavingFee || hasSavingDesc) R.dimen.dimen_136 else R.dimen.dimen_104)
    }

    /**
     * Returns the first checked item's index, or 0 when none is checked or the list is empty.
     */
    private fun findCheckedIndex(list: List<GoodsSuitsItem>): Int {
        val size = list.size
        for (i in 0 until size) {
            if (list[i].isChecked) {
                return i
            }
        }
        return 0
    }

    /**
     * Colors the first occurrence of key. When bold is requested, a stock default typeface gets a
     * BOLD style. A custom typeface on API 28 and above is applied as a TypefaceSpan with NORMAL
     * style, since the TypefaceSpan(Typeface) constructor needs API 28; older versions fall back
     * to BOLD.
     */
    protected open fun highlightText(tv: TextView, key: String, color: Int, bold: Boolean) {
        val text = tv.text
        val start = text.indexOf(key)
        val end = start + key.length
        val spannableString = SpannableString(text)
        spannableString.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        if (bold) {
            val defaultTypeface = FontUtils.getDefaultTypeface(context)
            if (defaultTypeface == Typeface.DEFAULT) {
                spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                spannableString.setSpan(StyleSpan(Typeface.NORMAL), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(TypefaceSpan(defaultTypeface), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        // The span's onClick is empty and it only removes the underline. The tap is handled by the
        // TextView listener below, which opens protocolUrl in WebViewActivity.
        spannableString.setSpan(NoUnderlineClickableSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv.text = spannableString
        tv.setOnClickListener {
            val intent = Intent(it.context, WebViewActivity::class.java)
            intent.data = Uri.parse(protocolUrl)
            startActivity(intent)
        }
    }

    class NoUnderlineClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {}
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false // 去除下划线
        }
    }
}
