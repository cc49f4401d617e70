package dalsanex.ixrovik.elder.utils

import android.graphics.Bitmap
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation

// 图片变换

inline fun <T> multiTransform(
    vararg transformation: Transformation<T>
): MultiTransformation<T> = MultiTransformation(*transformation)

/**
 * Return an image transform that will apply a rounded corners.
 *
 * @param radius Corner radius.
 * @return The transform.
 */
inline fun roundedCornersTransform(radius: Int): RequestOptions {
    // Transformations run in the listed order: CenterCrop first, then rounded corners with a margin of 0.
    val multi = multiTransform(CenterCrop(), RoundedCornersTransformation(radius, 0))
    return RequestOptions.bitmapTransform(multi)
}

/**
 * Wraps a single transformation as RequestOptions.
 */
inline fun Transformation<Bitmap>.toBitmapTransform() = RequestOptions.bitmapTransform(this)
