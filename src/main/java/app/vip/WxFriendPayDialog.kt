/*
 * Asks a WeChat friend to pay for a VIP period. newInstance packs the share url, the price in
 * hundredths and a month label into the arguments. onViewCreated unpacks them and shows the price
 * and title. The share button then sends a webpage message with a logo thumbnail to a WeChat chat.
 * onCreate must create the api client and register with EventBus before any click or event
 * arrives, and onDestroy unregisters. Share results come back as ShareState events on the main
 * thread; they show any message, and status 0 records wxfriendpay as the last pay type.
 */
package app.vip

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import app.util.StringUtils
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.ShareEventReceive
import dalsanex.ixrovik.elder.model.ShareState
import dalsanex.ixrovik.elder.utils.AppSettings
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.utils.formatDouble
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dialog.BaseBottomDialogFragment
import java.io.ByteArrayOutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WxFriendPayDialog : BaseBottomDialogFragment() {
    private var shareUrl: String? = null
    private var month: String = ""
    private var price: Int = 0

    private lateinit var priceTV: TextView
    private lateinit var nameTV: TextView

    /**
     * Encodes as JPEG at quality 80; recycling is optional so callers can keep the bitmap. A
     * failed close is only printed, and the bytes are still returned.
     */
    private fun compressBitmap(bitmap: Bitmap, recycle: Boolean): ByteArray {
        val baos = ByteArrayOutputStream()
        var b: ByteArray
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        if (recycle) {
            bitmap.recycle()
        }
        b = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return b
    }

    private fun onShareClick(v: View) {
        shareToWeChat()
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    private fun shareToWeChat() {
        // Without the WeChat app installed, only a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled) {
            ToastUtils.showText("未安装微信客户端")
        } else {
            val wxWebpageObject = WXWebpageObject().apply {
                webpageUrl = shareUrl
            }

            val msg = WXMediaMessage(wxWebpageObject).apply {
                title = getString(R.string.vip_wx_friend_pay_title, month)
                // Example: a price of 1990 becomes 19.9 before formatDouble formats it.
                description = "付款金额：${(price / 100.0).formatDouble()}"
            }

            val thumbBmp = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_vip)
            // Passing false leaves thumbBmp unrecycled after compression.
            msg.thumbData = compressBitmap(thumbBmp, false)

            val req = SendMessageToWX.Req().apply {
                this.message = msg
                // WXSceneSession sends to a single chat rather than to moments or favorites.
                scene = SendMessageToWX.Req.WXSceneSession;
            }

            api.sendReq(req)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_wx_friend_pay
    }

    override fun initView(view: View) {
        priceTV = view.findViewById(R.id.priceTV)
        nameTV = view.findViewById(R.id.nameTV)

        view.findViewById<TextView>(R.id.shareBtn).setOnClickListener(this::onShareClick)
        view.findViewById<ImageView>(R.id.closeIV).setOnClickListener(this::onCloseClick)
    }

    /**
     * Assigned in onCreate; a share before that throws UninitializedPropertyAccessException.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER", false)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareEvent(state: ShareState) {
        // With no context, such as after detach, the event is ignored entirely.
        context?.let {
            val msg = ShareEventReceive.onReceive(it, state)
            if (!StringUtils.isBlank(msg)) {
                ToastUtils.showText(msg)
            }
            // Only status 0 counts as a completed share worth remembering as the pay type.
            if (state.status == 0) {
                AppSettings.putString("last_pay_type", "wxfriendpay")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments leave the defaults: a null url, a price of 0 and an empty month.
        arguments?.run {
            shareUrl = getString("url")
            price = getInt("price")
            month = getString("month", "")
        }

        // The label shows the price divided by 100 and has no currency sign.
        priceTV.text = (price / 100.0).formatDouble()

        nameTV.text = getString(R.string.vip_wx_friend_pay_title, month)
    }

    companion object {
        fun newInstance(shareUrl: String, price: Int, month: String) = WxFriendPayDialog().apply {
            arguments = bundleOf(
                "url" to shareUrl,
                "price" to price,
                "month" to month
            )
        }

    }
}
