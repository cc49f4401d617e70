/*
 * A Glide bitmap transformation that paints the source image inside a rounded rectangle and
 * strokes a border along the same outline. transform builds the output bitmap, and
 * drawRoundRectBorder draws the path twice: first filled through the image shader, then as the
 * border, so the border lies on top. updateDiskCacheKey keys the disk cache on the id, radius,
 * stroke width and border colour.
 */
package dalsanex.ixrovik.elder.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class RoundedCornersWithBorderTransformation(private val radius: Float, private val borderWidth: Int = 0) : BitmapTransformation() {

    private var borderColor: Int = Color.parseColor("#e3e4e6")
    private var strokeWidth = MainApplication.getApplication().resources.getDimension(R.dimen.dimen_1)

    companion object {
        // Part of CACHE_KEY_ID, so changing it changes every cache key of this transformation.
        private const val VERSION = 1
        private const val CACHE_KEY_ID =
            "dalsanex.ixrovik.elder.RoundedCornersWithBorderTransformation.$VERSION"
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // The output keeps the source size and ignores outWidth and outHeight. Pixels outside the
        // path stay transparent, and setHasAlpha marks the bitmap as having them.
        val bitmap = pool[width, height, Bitmap.Config.ARGB_8888]
        bitmap.setHasAlpha(true)
        bitmap.density = toTransform.density
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(toTransform,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP)
        val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint.color = borderColor
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = strokeWidth
        drawRoundRectBorder(canvas, paint,width.toFloat(), height.toFloat(), borderPaint)
        return bitmap
    }

    private fun drawRoundRectBorder(
        canvas: Canvas,
        paint: Paint,
        f: Float,
        f2: Float,
        paint1: Paint
    ) {
        val f = f - borderWidth
        val f2 = f2 - borderWidth
        // Insets the rectangle by borderWidth plus half the stroke so that the whole stroke stays
        // inside the bitmap; for example, width 180, borderWidth 0 and a 2-pixel stroke give left
        // 1 and right 179.
        val borderSize = strokeWidth / 2
        val path = Path()
        val radius = FloatArray(8)
        // Every corner gets the same x and y radius.
        for (i in 3 downTo 0) {
            radius[i * 2] = this.radius
            radius[i * 2 + 1] = this.radius
        }
        path.addRoundRect(
            RectF(
                borderWidth + borderSize, borderWidth + borderSize,
                f - borderSize, f2 - borderSize
            ), radius, Path.Direction.CW
        )
        canvas.drawPath(path, paint)
        canvas.drawPath(path, paint1)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((CACHE_KEY_ID + radius + radius * 2 + "00" + strokeWidth + borderColor).toByteArray(com.bumptech.glide.load.Key.CHARSET))
    }
}
