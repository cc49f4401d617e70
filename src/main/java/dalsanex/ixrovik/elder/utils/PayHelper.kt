/*
 * Decides whether the current chapter must be bought and drives the VIP purchase: which payment
 * methods to offer, how a WeChat pay response becomes a PayNoticeResult, and how the VIP page is
 * shown. The offered and default methods come from StrategyRepository values, with fixed strings
 * as fallbacks. A successful WeChat response is settled by querying PayServer.payCallback, whose
 * order status decides the result, delivered later on the main thread.
 */
package dalsanex.ixrovik.elder.utils

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.user.vip.model.AttachInfo
import dalsanex.ixrovik.elder.ui.user.vip.model.PayTypeItem
import dalsanex.ixrovik.elder.ui.user.vip.model.VipPageInfo
import com.google.gson.Gson
import com.evronia.lib.pay.IPayService
import com.evronia.lib.pay.PMIService
import com.evronia.lib.pay.data.PayNoticeResult
import com.evronia.lib.pay.server.PayServer
import com.evronia.lib.pay.trade.IPayListener
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import app.strategy.StrategyRepository
import app.elder.user.UserPrefs
import app.playerapi.PlayerController
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.ui.user.vip.VipActivity
import app.elder.account2.RemoteApi
import app.vip.VipPageFragment
import loading.dialog.LoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The current chapter needs a purchase before it plays (the rule of PlayPermissionChecker).
 */
fun PlayerController.needPay(): Boolean {
    val item = currentItem?.data as? ResourceChapterItem ?: return false
    // Free chapters (payType 0), bought ones (buy 1) and flag-16 ones never need payment.
    if (item.payType == 0 || item.buy == 1 || FlagBitUtils.INSTANCE.hasFlag16(item.strategy)) return false
    // Otherwise payment is needed unless the strategy carries a known flag and VIP is active; for
    // example, a VIP user still pays when no known flag is set.
    return !(FlagBitUtils.hasAnyKnownFlag(item.strategy) && UserPrefs.isVipActive())
}

object PayHelper {

    /**
     * Maps strategy names to display items; the second values 0 and 1 are the codes getPayService
     * resolves, while wxfriendpay uses -1.
     */
    private val payTypeMap = hashMapOf(
        "wxpay" to PayTypeItem("wxpay", 0, R.drawable.icon_wxqb_reward, "微信"),
        "wxfriendpay" to PayTypeItem("wxfriendpay", -1, R.drawable.icon_payment_friends, "微信好友代付"),
        "alipay" to PayTypeItem("alipay", 1, R.drawable.icon_zfb_pay, "支付宝")
    )

    private fun getPayTypes(): String {
        return StrategyRepository.findStrategy("buyVipPayTypes")?.incDecValue
            ?: "alipay,wxpay,wxfriendpay"
    }

    fun getDefPayType(): String {
        return StrategyRepository.findStrategy("buyVipDefPayType")?.incDecValue
            ?: "wxpay"
    }

    /**
     * Keeps the order of the strategy string and drops unknown names, so "alipay,foo,wxpay" gives
     * the alipay item, then the wxpay item. A repeated name is added twice, and an empty or
     * unknown single name gives an empty list.
     */
    fun getAvailablePayTypes(): List<PayTypeItem> {
        return getPayTypes().let { types ->
            ArrayList<PayTypeItem>().apply {
                if (types.contains(",")) {
                    types.split(",").forEach {
                        payTypeMap[it]?.also { item ->
                            add(item)
                        }
                    }
                } else {
                    payTypeMap[types]?.also {
                        add(it)
                    }
                }
            }
        }
    }

    /**
     * A user cancel maps to code 1, while other errors and non-pay responses map to code 4; these
     * are reported at once at the end.
     */
    fun handleWxResponse(resp: BaseResp, iPayListener: IPayListener) {
        var result = when (resp.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_USER_CANCEL -> PayNoticeResult(1, "取消支付")
                    BaseResp.ErrCode.ERR_OK -> {
                        // The PayResp extData is sent to the server, and the listener receives
                        // code 0 only if the returned order status is successful.
                        PayServer.payCallback((resp as PayResp).extData, "0", 71)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                if (it.orderStatusSuccess()) {
                                    iPayListener.callback(PayNoticeResult(0, "支付成功"))
                                } else {
                                    iPayListener.callback(PayNoticeResult(4, "支付失败"))
                                }
                            }, {
                                // An error that is itself a PayNoticeResult is passed on
                                // unchanged.
                                if (it is PayNoticeResult) {
                                    iPayListener.callback(it)
                                } else {
                                    iPayListener.callback(PayNoticeResult(4, "支付失败"))
                                }
                            })
                        // Returns here so that the listener is not also called synchronously; the
                        // server reply is the only outcome on this path.
                        return
                    }
                    else -> PayNoticeResult(4, "支付失败")
                }
            }
            else -> PayNoticeResult(4, "支付失败")
        }
        iPayListener.callback(result)
    }


    /**
     * Wraps the suit's activity id and type as one-element lists and serialises them with Gson.
     */
    fun buildAttachInfo(goodsSuitsItem: VipPageInfo.GoodsSuitsItem): String {
        val attachInfo = AttachInfo(
            listOf(goodsSuitsItem.activityId), listOf(goodsSuitsItem.activityType))
        return Gson().toJson(attachInfo)
    }

    fun getPayService(payType: Int): IPayService? {
        val payClassName = when (payType) {
            0 -> "com.evronia.lib.pay.wxpay.WxPay"
            1 -> "com.evronia.lib.pay.alipay.AliPay"
            else -> ""
        }
        // The pay class is instantiated only for its simple name, which is the key PMIService
        // looks the service up by.
        return PMIService.getService(Class.forName(payClassName).newInstance().javaClass.simpleName) as IPayService
    }

    /**
     * context must be non-null, since the loading dialog is built from it.
     */
    fun showBuyVipDialog(context: Context?, framentManager: FragmentManager) {
        var dialog: LoadingDialog? = null
        // subscribeOn the main thread makes the doOnSubscribe above run there, so the loading
        // dialog is created and shown on the UI thread; the success path and the error path both
        // dismiss it.
        RemoteApi.observeVipPage()
            .doOnSubscribe {
                dialog = LoadingDialog.create(context!!).setMessageAndIcon("正在加载", null)
                dialog!!.show()
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dialog!!.dismiss()
                VipPageFragment.newInstance(it)
                    .show(framentManager, "VipDailogFragment")
            }, {
                dialog!!.dismiss()
                ToastUtils.showText("获取数据失败")
            })
    }

    /**
     * A play that needs payment from a screen without a fragment manager (the home mini player):
     * opens the VIP page.
     */
    fun showPayDialog(controller: PlayerController) {
        val context = MainApplication.getApplication()
        context.startActivity(Intent(context, VipActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
