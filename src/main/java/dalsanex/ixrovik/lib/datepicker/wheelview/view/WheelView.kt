/*
 * Draws a list of strings as a vertical wheel, with the selected row between two divider lines. A
 * drag only accumulates offset and redraws. A release rounds offset to whole rows, moves
 * currentItem by that many and notifies the listener. Measured height is itemHeight times the odd
 * visibleCount. Text size, spacing and count all feed itemHeight, so changing them requests a new
 * layout. In cyclic mode, indexes wrap with floorMod; otherwise rows outside the list are left
 * blank.
 */
package dalsanex.ixrovik.lib.datepicker.wheelview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 滚轮：竖直拖动选择一项，松手后停在最近的一项上。
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * FILL is the only type, and it draws the two lines around the centre row.
     */
    enum class DividerType { FILL }

    private var items: List<String> = emptyList()
    private var label: String? = null
    private var centerLabel = true
    private var cyclic = false
    private var visibleCount = 5
    private var lineSpacingMultiplier = 1.6f
    private var alphaGradient = false
    private var dividerType = DividerType.FILL
    private var gravity = Gravity.CENTER
    private var textColorCenter = Color.parseColor("#FF2A2A2A")
    private val textColorOut = Color.parseColor("#FFA8A8A8")
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dividerPaint = Paint().apply { color = Color.parseColor("#FFD5D5D5") }
    /**
     * Called only when a release moves the selection, never when currentItem is set in code.
     */
    private var onItemSelected: ((Int) -> Unit)? = null

    /** 拖动中的偏移（像素） */
    private var offset = 0f
    private var lastY = 0f

    var currentItem = 0
        set(value) {
            // The value is clamped to the list. For example, 12 on a 10-item list becomes 9, and
            // any value on an empty list becomes 0.
            field = if (items.isEmpty()) 0 else value.coerceIn(0, items.size - 1)
            invalidate()
        }

    init {
        setTextSize(18f)
    }

    /**
     * Example: a 48 px text size at the default 1.6 spacing gives rows of 76.8 px.
     */
    private val itemHeight: Float
        get() = paint.textSize * lineSpacingMultiplier

    fun setItems(list: List<String>) {
        items = list
        // Re-runs the setter so the old selection is clamped to the new list's size.
        currentItem = currentItem
        requestLayout()
    }

    fun getItemsCount(): Int = items.size

    fun setLabel(text: String?) {
        label = text
        invalidate()
    }

    fun isCenterLabel(center: Boolean) {
        centerLabel = center
        invalidate()
    }

    fun setCyclic(cyclic: Boolean) {
        this.cyclic = cyclic
        invalidate()
    }

    fun setItemsVisibleCount(count: Int) {
        // 保持奇数，选中项在正中
        visibleCount = if (count % 2 == 0) count + 1 else count
        requestLayout()
    }

    fun setLineSpacingMultiplier(multiplier: Float) {
        lineSpacingMultiplier = multiplier
        requestLayout()
    }

    fun setAlphaGradient(gradient: Boolean) {
        alphaGradient = gradient
        invalidate()
    }

    fun setDividerType(type: DividerType) {
        dividerType = type
        invalidate()
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
        invalidate()
    }

    fun setTextColorCenter(color: Int) {
        textColorCenter = color
        invalidate()
    }

    fun setTextSize(sp: Float) {
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
        requestLayout()
    }

    fun setOnItemSelectedListener(listener: (Int) -> Unit) {
        onItemSelected = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: 5 rows of 76.8 px give a wanted height of 384 px, which the parent's spec may
        // still override.
        val height = (itemHeight * visibleCount).roundToInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        val half = itemHeight / 2
        if (dividerType == DividerType.FILL) {
            canvas.drawLine(0f, centerY - half, width.toFloat(), centerY - half, dividerPaint)
            canvas.drawLine(0f, centerY + half, width.toFloat(), centerY + half, dividerPaint)
        }
        if (items.isEmpty()) return
        // Splits offset into whole rows and a remainder. With 76.8 px rows, an offset of 100 gives
        // shift 1 and rest 23.2. An offset of -100 gives shift -1 and rest -23.2, because toInt
        // truncates toward zero.
        val shift = (offset / itemHeight).toInt()
        val rest = offset - shift * itemHeight
        // One extra row on each side, so rows sliding in during a drag are drawn. With 5 visible
        // rows, i runs from -3 to 3.
        for (i in -(visibleCount / 2 + 1)..(visibleCount / 2 + 1)) {
            // A downward drag (positive offset) brings earlier items into view.
            var index = currentItem - shift + i
            if (cyclic) {
                index = Math.floorMod(index, items.size)
            } else if (index < 0 || index >= items.size) {
                continue
            }
            val y = centerY + i * itemHeight + rest
            val isCenter = abs(y - centerY) < half
            paint.color = if (isCenter) textColorCenter else textColorOut
            if (alphaGradient) {
                // Alpha falls linearly from 255 at the centre line to 0 at the top and bottom
                // edges.
                paint.alpha = (255 * (1 - abs(y - centerY) / (height / 2f))).toInt().coerceIn(0, 255)
            }
            // With centerLabel set, the label follows only the centre row; without it, every row
            // gets the label.
            val text = if (label != null && (!centerLabel || isCenter)) items[index] + label else items[index]
            val textWidth = paint.measureText(text)
            val x = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.LEFT -> 0f
                Gravity.RIGHT -> width - textWidth
                else -> (width - textWidth) / 2
            }
            // Shifts the baseline so the text's vertical middle sits on y.
            canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops scrolling parents from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastY
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Example: an offset of -120 with 76.8 px rows is -1.56 rows, which rounds to -2,
                // so the target is currentItem + 2.
                val steps = (offset / itemHeight).roundToInt()
                offset = 0f
                if (items.isNotEmpty() && steps != 0) {
                    val target = currentItem - steps
                    // Non-cyclic targets past either end are clamped by the setter, and the
                    // listener receives the clamped index.
                    currentItem = if (cyclic) Math.floorMod(target, items.size) else target
                    onItemSelected?.invoke(currentItem)
                }
                invalidate()
            }
        }
        // Consumes every event so the whole gesture stays with this view.
        return true
    }
}
