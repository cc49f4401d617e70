/*
 * Builds WeChat share requests for text, an image or a web page and sends them through one IWXAPI
 * instance made from the app context. The public share call picks the message kind by an integer
 * code. Each private sender wraps the content in a WXMediaMessage, adds a JPEG thumbnail when it
 * has a bitmap, stamps a transaction id, picks a chat or timeline scene, then calls sendReq. Any
 * bitmap passed for image or web page sharing is recycled on the way, so callers must not reuse
 * it.
 */
package app.wechat.share

import android.graphics.Bitmap
import base.AppContext
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

object WeChatShareHelper {

    /**
     * Created once, when the object is first used, with the check flag false; every sender shares
     * it.
     */
    private val api: IWXAPI =
        WXAPIFactory.createWXAPI(AppContext.getContext(), "YOUR_WECHAT_APP_ID", false)

    /**
     * Encodes as JPEG at quality 80 into memory; when isRecycled is true the bitmap is recycled
     * right after encoding.
     */
    private fun compressBitmap(bitmap: Bitmap, isRecycled: Boolean): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)


        if (isRecycled) {
            bitmap.recycle()
        }
        // The bytes are taken before close, so a failing close is only printed and the bytes are
        // still returned.
        val bytes = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bytes
    }

    /**
     * Adds the current milliseconds after the prefix, so "img" becomes "img" followed by the
     * millisecond digits, and null gives the digits alone; this keeps transaction ids of
     * successive requests apart.
     */
    private fun withTimepstamp(value: String?): String {
        return if (value == null) "${System.currentTimeMillis()}" else "${value}${System.currentTimeMillis()}"
    }

    private fun sendImage(title: String?, description: String?, bitmap: Bitmap?, shareType: String?) {
        // A null bitmap ends the call silently and nothing is sent.
        if (bitmap == null) {
            return
        }
        val imageObject = WXImageObject(bitmap)

        val msg = WXMediaMessage()
        msg.mediaObject = imageObject
        msg.title = title
        msg.description = description
        // 设置缩略图
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true)
        // createScaledBitmap may return the same instance when the size already matches. Recycling
        // only when they differ keeps the thumbnail alive, and compressBitmap then recycles the
        // thumbnail, so the caller's bitmap is freed either way.
        if (scaledBitmap !== bitmap) {
            bitmap.recycle()
        }
        msg.thumbData = compressBitmap(scaledBitmap, true)

        val req = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req()
        req.transaction = withTimepstamp("img")
        req.message = msg
        // 判断是发送给好友还是朋友圈
        val scene = when (shareType) {
            "wechat" -> SendMessageToWX.Req.WXSceneSession
            else -> SendMessageToWX.Req.WXSceneTimeline
        }
        // Only the exact string "wechat" picks a chat session; null or any other value goes to the
        // timeline.
        req.scene = scene
        api.sendReq(req)
    }

    private fun sendText(
        title: String?,
        text: String?,
        shareType: String?
    ) {
        val textObject = WXTextObject()
        textObject.text = text
        val msg = WXMediaMessage()
        msg.mediaObject = textObject
        msg.title = title
        // The text is also used as the message description.
        msg.description = text


        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = withTimepstamp("text")
        req.message = msg
        // 判断是发送给好友还是朋友圈
        val scene = when (shareType) {
            "wechat" -> SendMessageToWX.Req.WXSceneSession
            else -> SendMessageToWX.Req.WXSceneTimeline
        }
        req.scene = scene

        api.sendReq(req)
    }

    private fun sendWebpage(
        title: String?,
        description: String?,
        webUrl: String?,
        bitmap: Bitmap?,
        shareType: String?
    ) {
        if (webUrl == null) {
            return
        }
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webUrl

        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        // The full-size bitmap is encoded as the thumbnail without scaling, then recycled.
        bitmap?.run {
            // 设置缩略图
            val bytes = compressBitmap(this, true)
            msg.thumbData = bytes
        }
        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = withTimepstamp("webpage")
        req.message = msg
        // 判断是发送给好友还是朋友圈
        val scene = when (shareType) {
            "wechat" -> SendMessageToWX.Req.WXSceneSession
            else -> SendMessageToWX.Req.WXSceneTimeline
        }
        req.scene = scene

        api.sendReq(req)

    }

    fun share(
        title: String?,
        description: String?,
        webUrl: String?,
        bitmap: Bitmap?,
        shareType: String,
        type: Int
    ) {
        // Codes 0, 1 and 4 map to text, image and web page; any other code sends nothing.
        when (type) {
            0 -> {
                sendText(title, description, shareType)
            }
            1 -> {
                sendImage(title, description, bitmap, shareType)
            }
            4 -> {
                sendWebpage(title, description, webUrl, bitmap, shareType)
            }
        }

    }
}
