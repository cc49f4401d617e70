/*
 * A text view that paints its glyphs with a diagonal linear gradient from startColor to endColor.
 * When the gradient attribute is set, it also strokes a rounded border in the same gradient and
 * shifts the text by the stroke width. The shader is built in onSizeChanged from the measured
 * size, so it exists only after the first layout. Color setters take effect only at the next size
 * change.
 */
package dalsanex.ixrovik.elder.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dalsanex.ixrovik.elder.R

class GradientColorTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Read from the styleable at index 1; it defaults to false, in which case the view draws as a
     * plain text view with a gradient.
     */
    private var gradientEnabled = false
    private var startColor = 0xFFFFF3DD.toInt()
    private var endColor = 0xFFE1BB72.toInt()

    private val gradientPaint = Paint()
    private val bounds = RectF()
    /**
     * In pixels, not dp; it serves as both the border stroke width and the text shift right and
     * down.
     */
    private val shadowOffset = 3

    init {
        readAttributes(attrs, defStyleAttr)
        gradientPaint.apply {
            isAntiAlias = true
            // The stroke style draws only the border outline, not a filled background.
            style = Paint.Style.STROKE
            strokeWidth = shadowOffset.toFloat()
        }
    }

    /**
     * Only one boolean attribute is read, so the colors always start from the field defaults.
     */
    private fun readAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray: TypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.GradientColorTextView,
            defStyleAttr, 0
        )

        gradientEnabled = typedArray.getBoolean(1, false)

        typedArray.recycle()
    }

    /** End gradient color. */
    fun getEndColor(): Int = endColor

    /** Start gradient color. */
    fun getStartColor(): Int = startColor

    override fun onDraw(canvas: Canvas) {
        if (gradientEnabled) {
            // The border is drawn before the text, with a fixed radius of 51px; save and restore
            // keep the 3px translation from affecting later drawing.
            canvas.drawRoundRect(bounds, 51f, 51f, gradientPaint)
            canvas.save()
            canvas.translate(shadowOffset.toFloat(), shadowOffset.toFloat())
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Zero-width layouts are skipped, so no shader is built from an empty size.
        if (measuredWidth > 0) {
            val gradient = LinearGradient(
                0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(),
                startColor, endColor, Shader.TileMode.CLAMP
            )

            // The TextView's own paint gets the shader, which colors the glyphs even when the
            // border is off.
            paint.shader = gradient

            if (gradientEnabled) {
                gradientPaint.shader = gradient

                // The border is inset by shadowOffset/2 from each edge, which is 1px with integer
                // division, so the stroke stays mostly inside the view.
                bounds.set(
                    (shadowOffset / 2).toFloat(), (shadowOffset / 2).toFloat(),
                    (measuredWidth - shadowOffset / 2).toFloat(), (measuredHeight - shadowOffset / 2).toFloat()
                )
            }
        }
    }

    /** Set end gradient color. */
    fun setEndColor(endColor: Int) {
        // Neither of the color setters rebuilds the shader or redraws the view.
        this.endColor = endColor
    }

    /** Set start gradient color. */
    fun setStartColor(startColor: Int) {
        this.startColor = startColor
    }
}
