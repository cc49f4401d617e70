/*
 * Bottom sheet that shares a book detail page to WeChat as a webpage message. onCreate builds the
 * WeChat API handle and reads the title, description, cover URL and book id from the arguments. A
 * click on a share option records the scene, starts an application-scoped Glide load of the cover
 * and dismisses at once. The share itself happens later in coverTarget, which passes the cover or
 * the app logo to shareWebpage. There the URL, message and thumbnail are assembled and sent.
 */
package dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.utils.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppInfo
import app.elder.user.UserPrefs
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import java.io.ByteArrayOutputStream

class ShareDialog : BaseBottomDialogFragment(), View.OnClickListener {
    private lateinit var api: IWXAPI
    private var scene: Int = 0
    private var shareTitle: String? = null
    private var shareDesc: String? = null
    private var coverUrl: String? = null
    private var bookId: Long = -1L

    // Shares with the loaded cover, or with the app logo when the cover fails to load
    private val coverTarget: Target<Bitmap> = object : CustomTarget<Bitmap>() {
        override fun onLoadFailed(errorDrawable: Drawable?) {
            // After dismissal the fragment may be detached and context null, so the logo is read
            // through the application's resources.
            val defaultBitmap = BitmapFactory.decodeResource(
                MainApplication.getApplication().resources, R.drawable.app_logo
            )
            shareWebpage(defaultBitmap)
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            shareWebpage(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) = Unit
    }

    override fun getLayoutId(): Int = R.layout.dialog_share

    override fun initView(view: View) {
        view.findViewById<View>(R.id.wx_layout).setOnClickListener(this)
        view.findViewById<View>(R.id.pyq_layout).setOnClickListener(this)
        view.findViewById<TextView>(R.id.cancelTV).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The install check runs before the clicked id is examined, so even the cancel button
        // shows the toast when WeChat is missing.
        if (!api.isWXAppInstalled) {
            ToastUtils.showText("\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef")
            dismiss()
            return
        }
        // WeChat scene: 0 = chat session, 1 = moments timeline
        when (v?.id) {
            R.id.wx_layout -> {
                scene = 0
            }
            R.id.pyq_layout -> {
                scene = 1
            }
            R.id.cancelTV -> {
                dismiss()
                return
            }
            else -> return
        }

        // Glide is bound to the application rather than to this fragment, so the load is not tied
        // to the dialog's lifecycle and can still deliver to coverTarget after the dismiss below.
        val glideApp = Glide.with(
            MainApplication.getApplication()
        )
        glideApp.asBitmap()
            .load(coverUrl)
            .into(coverTarget)
        dismiss()
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(
            context,
            "YOUR_WECHAT_APP_ID",
            false
        )
        shareTitle = arguments?.getString("title")
        shareDesc = arguments?.getString("desc")
        coverUrl = arguments?.getString("cover")
        // A missing id stays -1, which gives a link ending in bookDetail/-1.
        bookId = arguments?.getLong("id", -1L) ?: -1L
    }

    private fun shareWebpage(bitmap: Bitmap) {
        val webpage = WXWebpageObject()
        val baseUrl = AppInfo.getShareHost() + "bookDetail/" + bookId
        // Logged-in users get their id appended as a query parameter; for example, user 42 sharing
        // book 7 yields a link ending in bookDetail/7?userid=42.
        webpage.webpageUrl = if (UserPrefs.isLoggedIn()) {
            baseUrl + "?userid=" + UserPrefs.getUserId()
        } else {
            baseUrl
        }

        val message = WXMediaMessage(webpage)
        message.title = shareTitle
        message.description = shareDesc
        // Passing false leaves the source bitmap intact, whether it is the cover Glide delivered
        // or the decoded logo; the JPEG bytes become the message thumbnail.
        message.thumbData = compressBitmap(bitmap, false)

        val request = SendMessageToWX.Req()
        request.transaction = createTransaction("webpage")
        request.message = message
        request.scene = scene
        api.sendReq(request)
    }

    private fun compressBitmap(bitmap: Bitmap, recycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // The image is encoded as JPEG at quality 80 and at its loaded size, with no scaling here.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)
        if (recycle) {
            bitmap.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Builds a request id from the type prefix and the current millisecond; for example, type
     * webpage at 1234 ms gives webpage1234, and a null type yields just the digits.
     */
    private fun createTransaction(type: String?): String {
        return if (type == null) {
            System.currentTimeMillis().toString()
        } else {
            type + System.currentTimeMillis()
        }
    }
}
