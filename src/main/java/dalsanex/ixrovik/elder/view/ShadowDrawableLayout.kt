/*
 * Draws a rounded rectangle with a shadow layer behind a FrameLayout's children. readAttributes
 * runs once at construction. It reads the corner radius, colors, padding on each side, shadow
 * offsets and shadow alpha from styled attributes, and falls back to dp defaults converted to
 * pixels. It then applies those values as the view's padding, so children sit inside the shadow
 * inset. It also switches the view to a software layer. On each draw pass, dispatchDraw fills the
 * padded box with the shadow paint before drawing the children. setShadowColor is the one runtime
 * setter and triggers a redraw.
 */
package dalsanex.ixrovik.elder.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import dalsanex.ixrovik.elder.R

class ShadowDrawableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    /**
     * Corner radius default in pixels. A value of 0 draws square corners.
     */
    private val defaultCornerRadius = 0

    private val defaultShadowYOffset = 0

    private val transparentColorRes = R.color.color_00000000
    private val whiteColorRes = R.color.color_ffffff

    private val defaultShadowAlpha = 10

    private val defaultShadowSpreadDp = 5

    private val defaultShadowBlurDp = 5

    private val defaultShadowOffsetDp = 5

    private val defaultPaddingDp = 5

    /**
     * Integer division gives 5 / 3 = 1 dp. At density 3.0, dpToPx turns that into (3.0 +
     * 0.5).toInt() = 3 px.
     */
    private val defaultShadowXOffset = defaultShadowOffsetDp / 3

    private var _cornerRadius: Int = 0

    private var _shadowColor: Int = 0

    private var _bgColor: Int = 0

    private var _shadowAlpha: Int = 0

    private var _shadowYOffset: Int = 0

    private var _shadowXOffset: Int = 0

    private var _paddingTop: Int = 0

    private var _paddingLeft: Int = 0

    private var _paddingRight: Int = 0

    private var _paddingBottom: Int = 0

    private val shadowPaint = Paint()

    /**
     * Rounds to the nearest pixel. For example, 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25,
     * which becomes 14 px.
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5F).toInt()
    }

    init {
        readAttributes(context, attrs)
        shadowPaint.color = Color.WHITE
        shadowPaint.style = Paint.Style.FILL
        shadowPaint.isAntiAlias = true
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.ShadowViewCard
        ).also {
            // Indices follow the R.styleable.ShadowViewCard order. Each padding side has its own dp
            // default, converted to px here.
            _cornerRadius = it.getDimensionPixelSize(
                8,
                defaultCornerRadius
            )
            // The default shadow color is fully transparent, so no shadow shows unless the
            // attribute or setShadowColor supplies a color.
            _shadowColor = it.getColor(
                2,
                resources.getColor(transparentColorRes)
            )
            _bgColor = it.getColor(
                1,
                resources.getColor(whiteColorRes)
            )
            // Each side falls back to a different named dp constant: spread for the top, offset
            // for the right, blur for the left and padding for the bottom. All of these are 5 dp,
            // so the defaults match.
            _paddingTop = it.getDimensionPixelSize(
                9,
                dpToPx(context, defaultShadowSpreadDp.toFloat())
            )
            _paddingRight = it.getDimensionPixelSize(
                7,
                dpToPx(context, defaultShadowOffsetDp.toFloat())
            )
            _paddingLeft = it.getDimensionPixelSize(
                3,
                dpToPx(context, defaultShadowBlurDp.toFloat())
            )
            _paddingBottom = it.getDimensionPixelSize(
                0,
                dpToPx(context, defaultPaddingDp.toFloat())
            )
            _shadowYOffset = it.getDimensionPixelSize(
                5,
                dpToPx(context, defaultShadowYOffset.toFloat())
            )
            _shadowXOffset = it.getDimensionPixelSize(
                4,
                dpToPx(context, defaultShadowXOffset.toFloat())
            )
            _shadowAlpha =
                it.getInteger(6, defaultShadowAlpha)
        }.recycle()
        // Padding equals the shadow inset that dispatchDraw subtracts, so children never overlap
        // the drawn shadow border.
        setPadding(_paddingLeft, _paddingTop, _paddingRight, _paddingBottom)
        // With hardware acceleration before API 28, setShadowLayer draws shadows only for text. A
        // software layer makes the rectangle's shadow render.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val radius = _cornerRadius.toFloat()
        val left = _paddingLeft.toFloat()
        val top = _paddingTop.toFloat()
        // The rectangle is the padded content box. For example, a width of 300 with 14 px of left
        // and right padding spans x from 14 to 286.
        val right = width.toFloat() - _paddingRight
        val bottom = height.toFloat() - _paddingBottom
        val shadowDx = _shadowXOffset.toFloat()
        val shadowDy = _shadowYOffset.toFloat()
        // The integer read from the alpha attribute is passed as the shadow layer's blur radius,
        // with the X and Y offsets as the shift.
        shadowPaint.setShadowLayer(_shadowAlpha.toFloat(), shadowDx, shadowDy, _shadowColor)
        canvas.drawRoundRect(RectF(left, top, right, bottom), radius, radius, shadowPaint)
        canvas.save()
        super.dispatchDraw(canvas)
    }

    /**
     * Sets the shadow color
     *
     * @param shadowColor the shadow color
     */
    fun setShadowColor(shadowColor: Int) {
        // invalidate schedules a new dispatchDraw, which rebuilds the shadow layer with this
        // color.
        _shadowColor = shadowColor
        invalidate()
    }

}
