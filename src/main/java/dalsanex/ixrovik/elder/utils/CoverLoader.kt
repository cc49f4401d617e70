/*
 * Loads book covers into ImageViews with Glide, asking for a sized variant of each image by
 * inserting a size suffix into its URL. Every load shows the same default cover while loading and
 * on error. loadCover calls loadRounded with a fixed dimen_4 radius.
 */
package dalsanex.ixrovik.elder.utils

import android.widget.ImageView
import dalsanex.ixrovik.elder.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

object CoverLoader {

    fun loadRounded(targetView: ImageView, url: String?, radius: Float, large: Boolean) {
        // Inside the multi transformation, CenterCrop runs before the rounding.
        loadWithOptions(targetView, url, large, CenterCrop().run {
            multiTransform(this, RoundedCornersWithBorderTransformation(radius)).toBitmapTransform()
        })
    }

    fun loadCover(targetView: ImageView, url: String?, large: Boolean) {
        loadRounded(targetView, url, targetView.resources.getDimension(R.dimen.dimen_4), large)
    }

    fun loadWithOptions(
        targetView: ImageView,
        url: String?,
        large: Boolean,
        requestOptions: RequestOptions
    ) {
        Glide.with(targetView.context)
            .load(insertSuffix(url, getCoverSuffix(large)))
            .placeholder(R.drawable.ic_default_book_cover_round4)
            .error(R.drawable.ic_default_book_cover_round4)
            .apply(requestOptions)
            .into(targetView)
    }

    /**
     * Large covers ask for the 326x460 variant, all others for 180x254.
     */
    private fun getCoverSuffix(large: Boolean): String {
        return if (large) "_326x460" else "_180x254"
    }

    // Puts the size suffix in front of the file extension; on failure the url is returned unchanged
    private fun insertSuffix(url: String?, suffix: String): String? {
        var result = url
        try {
            // Example: "b/c.jpg" with the small suffix becomes "b/c_180x254.jpg". With no dot,
            // inserting at -1 throws and is caught, and a null url also throws here, so in both
            // cases the input comes back unchanged.
            val index = url!!.lastIndexOf(".")
            result = StringBuilder().append(url).insert(index, suffix).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
