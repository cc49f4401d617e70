/*
 * Loads cover images through Glide at a 150-pixel override in two ways. loadImage starts an
 * asynchronous load into one shared target and skips a repeat request for the URL already in
 * flight. When the bitmap arrives, the target posts a media session metadata update to the main
 * thread. currentUrl is the shared state: it is reset whenever a load finishes, fails or is
 * cleared, so the same URL can be requested again. loadBitmap instead blocks its caller for an
 * uncached copy, after disableImageFlag lifts Glide's background-thread check.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import dalsanex.ixrovik.elder.MainApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestFutureTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import ixrovik.dalsanex.mediasupport.MediaSessionManager
import ixrovik.dalsanex.mediasupportexo.updateMediaSessionMetadata

object MediaDisplayImageManager {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var currentUrl: String? = null
    /**
     * Every loadImage call reuses this one target, so each new load must clear it first to cancel
     * the previous request.
     */
    private val target = object : SimpleTarget<Bitmap?>() {

        override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap?>?) {
            mainHandler.post {
                // The lambda answers with whether the metadata built so far already contains album
                // art.
                MediaSessionManager.updateMediaSessionMetadata(false) { builder ->
                    val currentMetadata = builder.build()
                    return@updateMediaSessionMetadata currentMetadata.containsKey(
                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART
                    )
                }
            }
            currentUrl = null
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            currentUrl = null
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            currentUrl = null
        }

    }

    @Synchronized
    fun loadImage(imgUrl:String) {
        if (imgUrl != currentUrl) {
            Glide.with(MainApplication.application).clear(target)
            // This is assigned after the clear, because clearing fires onLoadCleared, which sets
            // currentUrl to null and would erase the new value.
            currentUrl = imgUrl
            Glide.with(MainApplication.application)
                .asBitmap()
                .load(imgUrl)
                .override(150)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(target)
        }
    }


    fun loadBitmap(imageUrl: String?): Bitmap? {
        var bitmap: Bitmap? = null
        if (!imageUrl.isNullOrEmpty()) {
            val application = MainApplication.application
            val futureTarget: FutureTarget<Bitmap> = Glide.with(application)
                .asBitmap()
                .load(imageUrl)
                .override(150)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).submit()
            disableImageFlag(futureTarget)
            try {
                var tempBitmap: Bitmap? = futureTarget.get()
                if (tempBitmap != null) {
                    // The copy is made before the finally block clears the future target, so the
                    // caller holds its own bitmap rather than the one released back to Glide.
                    tempBitmap = Bitmap.createBitmap(tempBitmap!!)
                }
                bitmap = tempBitmap
            } catch (ignore: Throwable) {
                bitmap = null
            } finally {
                Glide.with(application).clear(futureTarget)
            }
        }
        return bitmap
    }

    // Resets the private flag assertBackgroundThread of RequestFutureTarget by reflection so that get() may run on the main thread
    private fun disableImageFlag(target: Any?) {
        try {
            val field = RequestFutureTarget::class.java.getDeclaredField("assertBackgroundThread")
            field.isAccessible = true
            field[target] = false
        } catch (ignored: Exception) {
        }
    }
}
