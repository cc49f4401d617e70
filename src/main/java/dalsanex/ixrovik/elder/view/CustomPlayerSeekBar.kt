/*
 * Draws a horizontal playback bar in layers: a full-width track, a buffered (cache) segment, a
 * played segment, optional marker ticks, and a pill-shaped "elapsed/total" label that slides along
 * with the progress. Progress, cache and marker values share one unit, and each is placed at its
 * fraction of maxProgress across the track width. Every fill is skipped while maxProgress is 0, so
 * setMaxProgress must come before setPointPos and before any progress can show. A drag turns the
 * finger x into progress, reports it to ProgressListener on each move and commits it on up or
 * cancel. While the drag lasts, setProgress calls are ignored.
 */
package dalsanex.ixrovik.elder.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import dalsanex.ixrovik.elder.R
import java.util.Locale

/** Custom player seekbar with cache progress, markers, and draggable time label. */
@Suppress("unused", "RedundantVisibilityModifier")
public class CustomPlayerSeekBar : View {
    /**
     * Buffered position, in the same unit as progress; it is drawn from the left edge to
     * cacheProgress/maxProgress of the track width.
     */
    private var cacheProgress: Int = 0

    /**
     * Fill paints for the cache segment, played segment, label pill and label text; the
     * constructor takes their colors from styled attributes, and the color setters replace them.
     */
    private val cachePaint = Paint()
    
    private val playedPaint = Paint()
    
    private val textBgPaint = Paint()
    
    private val textPaint = Paint()

    /** Progress bar paint. */
    private val progressPaint = Paint()
    /**
     * While this is 0, the cache, played and marker layers are skipped and the label sits at x 0.
     */
    private var maxProgress: Int = 0

    /** Progress bar track height. */
    private var progressHeight = 0
    /**
     * onDraw writes this back into 0..maxProgress before drawing the label, so out-of-range values
     * from setProgress are clamped there.
     */
    private var progress: Int = 0

    private val cacheRect = RectF()
    private val playedRect = RectF()

    /** States. */
    private var tracking: Boolean = false
    /** Mapping values. */
    private var progressScale = 0f
    /**
     * Null until setProgressListener is called; while it is null, every callback is skipped.
     */
    private var progressListener: ProgressListener? = null

    /** Marker positions. */
    private val pointPositions = ArrayList<Int>()
    private val trackRect = RectF()
    private val pointPaint = Paint()
    private val pointRect = RectF()
    private val textRect = RectF()
    
    /**
     * Read once at construction; onMeasure uses it as the width whenever the parent does not fix
     * the width exactly.
     */
    private var screenWidth = 0
    /**
     * Inset on both sides of every layer; in onDraw, realWidth is the view width minus twice this
     * value.
     */
    private var horizontalPadding = 0f // padding
    
    
    /**
     * The constructor and setTextSize overwrite this with textHeight + labelMarginY, so the styled
     * value lasts only until the end of construction.
     */
    private var defaultHeight = 0 // height of the time label, also the default view height
    /**
     * onDraw recomputes this on every frame from the current text width plus labelMarginX, so the
     * styled value is only a starting value.
     */
    private var textBoxWidth = 0  // draggable time label width;
    /**
     * Also sets the thickness of the played segment and the markers, not only the cache segment.
     */
    private var cacheHeight = 0   // cache progress bar height
    private var progressColor = 0
    private var playedColor = 0
    private var cacheColor = 0
    private var textColor = 0
    private var textBgColor = 0
    private var textSize = 0
    private var pointColor = 0
    private var pointWidth = 0

    /**
     * Measured on the fixed sample "00:00/00:00", so the glyph height does not change as the
     * digits change.
     */
    private var textHeight = 0
    private var labelMarginY = 0 // Y-axis margin of draggable time label
    private var labelMarginX = 0 // X-axis margin of draggable time label

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        screenWidth = context.resources.displayMetrics.widthPixels
        // With a null AttributeSet, every size and color here stays 0, which means transparent
        // paints and zero-height bars until the setters run.
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.Custom_SeekBar)
            // Attributes are read by position in the Custom_SeekBar styleable; each default is
            // given in dp and converted through dpToPx.
            textBoxWidth = ta.getDimensionPixelSize(11, dpToPx(50f))
            defaultHeight = ta.getDimensionPixelSize(10, dpToPx(16f))
            cacheHeight = ta.getDimensionPixelSize(3, dpToPx(1.5f))
            progressHeight = ta.getDimensionPixelSize(5, dpToPx(1f))
            textSize = ta.getDimensionPixelSize(8, dpToPx(10f))
            pointWidth = ta.getDimensionPixelSize(1, dpToPx(5f))
            progressColor = ta.getColor(4, Color.parseColor("#d9ead3"))
            playedColor = ta.getColor(9, Color.parseColor("#d9ead3"))
            cacheColor = ta.getColor(2, Color.parseColor("#ffffff"))
            textColor = ta.getColor(7, Color.parseColor("#6e6e6e"))
            textBgColor = ta.getColor(6, Color.parseColor("#ffffff"))
            pointColor = ta.getColor(0, Color.parseColor("#f39c11"))
            ta.recycle()
        }

        syncProgressHeight()

        labelMarginY = dpToPx(11f)
        labelMarginX = dpToPx(17f)
        progressPaint.apply {
            color = progressColor
            isAntiAlias = false
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
        }
        playedPaint.apply {
            color = playedColor
            isAntiAlias = false
            style = Paint.Style.FILL
        }
        cachePaint.apply {
            color = cacheColor
            isAntiAlias = false
            style = Paint.Style.FILL
        }
        pointPaint.apply {
            color = pointColor
            isAntiAlias = false
            style = Paint.Style.FILL
        }
        textBgPaint.apply {
            color = textBgColor
            isAntiAlias = true
            style = Paint.Style.FILL
        }
        textPaint.apply {
            color = textColor
            isAntiAlias = true
            style = Paint.Style.FILL
            typeface = Typeface.DEFAULT
        }
        // The text size must be set before measuring, because measureTextHeight reads the paint's
        // current size.
        textPaint.textSize = textSize.toFloat()
        textHeight = measureTextHeight(textPaint, "00:00/00:00") // totalHeight Text height
        defaultHeight = textHeight + labelMarginY  // default bounds
    }
    
    
    /**
     * Resolves a color resource; the change shows only at the next redraw, since nothing here
     * invalidates the view.
     */
    fun setCacheProgressBarColor(@ColorRes cacheColorId: Int) {
        cacheColor = ContextCompat.getColor(context, cacheColorId)
        cachePaint.color = cacheColor
    }
    
    /**
     * Takes dp and converts it to px; the view is neither redrawn nor laid out again here.
     */
    fun setCacheProgressBarHeight(cacheBarHeight: Float) {
        this.cacheHeight = dpToPx(cacheBarHeight)
    }
    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel; e.g. 1.5dp at
     * density 2.75 gives 4.125 + 0.5 = 4.625, which becomes 4.
     */
    private fun dpToPx(dp: Float): Int = (dp * context.resources.displayMetrics.density + .5f).toInt()
    /**
     * 秒数转化 为 时间，返回例如 02:30的字符串或者 01:02:30
     *
     * @param ms 秒数
     * @return 分:秒 字符串（例如 02:30）或者时:分:秒 字符串（例如 01:02:30）
     */
    private fun formatTime(ms: Int): String {
        val totalSeconds = ms

        // The argument is treated as whole seconds; e.g. 75 gives "01:15" and 3725 gives 3725/3600
        // = 1 hour, 125/60 = 2 minutes and 5 seconds, so "01:02:05".
        if (totalSeconds <= 0) {
            return "00:00"
        } else if (totalSeconds < 60) {
            val seconds = totalSeconds % 60 // 余数为秒
            return String.format(Locale.getDefault(), "00:%02d", seconds)
        } else if (totalSeconds < 60 * 60) {
            val mimutes = totalSeconds / 60 // 分钟
            val seconds = totalSeconds % 60 // 余数为秒
            return String.format(Locale.getDefault(), "%02d:%02d", mimutes, seconds)
        } else {
            val hours = totalSeconds / 3600 // 小时
            val mimutes = totalSeconds % 3600 / 60 // 分钟
            val seconds = totalSeconds % 60 // 余数为秒
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, mimutes, seconds)
        }
    }


    /**
     * getTextBounds returns the box around the inked glyphs, so the height excludes the font's
     * ascent and descent padding.
     */
    private fun measureTextHeight(paint: Paint, text: String): Int {
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        return rect.height()
    }

    private fun measureTextWidth(paint: Paint, text: String): Int {
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        return rect.width()
    }

    private fun syncProgressHeight() {
        progressScale = progressHeight.toFloat()
    }
    
    /**
     * E.g. progress 150 with max 300 gives "02:30/05:00".
     */
    private fun getProgressText(): String = "${formatTime(progress)}/${formatTime(maxProgress)}"
    
    /**
     * scaledDensity includes the user's font-size setting, so this size follows system font
     * scaling, unlike dpToPx.
     */
    private fun spToPx(sp: Float): Int {
        val fontScale = getContext().getResources().getDisplayMetrics().scaledDensity
        return (sp * fontScale + 0.5f).toInt()
    }

    /**
     * Layers are painted in order: track, cache, played, markers, then label, so each later layer
     * covers the earlier ones.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val viewH = height
        val viewW = width

        val realWidth = viewW - horizontalPadding * 2
        // Half-heights use integer division, so odd heights lose a pixel; e.g. progressHeight 3
        // spans cy-1 to cy+1.
        val cy = viewH / 2
        
        val progressLeft = horizontalPadding
        val progressRight = viewW - horizontalPadding
        val progressTop = cy - progressHeight / 2
        val progressBottom = cy + progressHeight / 2
        // A corner radius of half the height gives the track rounded ends.
        canvas.drawRoundRect(progressLeft, progressTop.toFloat(), progressRight, progressBottom.toFloat(), (progressHeight / 2).toFloat(), (progressHeight / 2).toFloat(), progressPaint)

        // 加载中的缓存进度条
        if (maxProgress > 0) {
            // E.g. cacheProgress 120 of max 300 on a 500px track with zero padding ends at x 200.
            val right: Float = (cacheProgress.toFloat() * realWidth / maxProgress + horizontalPadding).toFloat()
            
            val cacheLeft = horizontalPadding
            val cacheTop = cy - cacheHeight / 2
            val cacheRight = right
            val cacheBottom = cy + cacheHeight / 2
            canvas.drawRoundRect(cacheLeft, cacheTop.toFloat(), cacheRight, cacheBottom.toFloat(), (cacheHeight / 2).toFloat(), (cacheHeight / 2).toFloat(), cachePaint)
        }

        // 已播放的进度条
        if (maxProgress > 0) {
            val playedLeft = horizontalPadding
            val playedTop = cy - cacheHeight / 2
            var playedRight: Float = (progress.toFloat() * realWidth / maxProgress + horizontalPadding).toFloat()
            // The played segment is kept at least cacheHeight long, so at progress 0 it still
            // shows as a rounded dot, and it never extends past realWidth.
            if (playedRight < cacheHeight) {
                playedRight = cacheHeight.toFloat()
            } else if (playedRight > realWidth) {
                playedRight = realWidth.toFloat()
            }
            val playedBottom = cy + cacheHeight / 2
            canvas.drawRoundRect(playedLeft, playedTop.toFloat(), playedRight, playedBottom.toFloat(), (cacheHeight / 2).toFloat(), (cacheHeight / 2).toFloat(), playedPaint)
        }

        // 标记点
        if (maxProgress > 0) {
            for (pp in pointPositions) {
                // Each marker is centered at its fraction of the track, pointWidth wide and
                // cacheHeight tall; e.g. 150 of 300 on 500px centers it at 250.
                val center = pp.toFloat() * realWidth / maxProgress + horizontalPadding
                val left = center - pointWidth / 2
                val top = (cy - cacheHeight / 2).toFloat()
                val right = center + pointWidth / 2
                val bottom = (cy + cacheHeight / 2).toFloat()
                canvas.drawRoundRect(left, top, right, bottom, (cacheHeight / 2).toFloat(), (cacheHeight / 2).toFloat(), pointPaint)
            }
        }

        // 可拖动的文本提示框控件-->可点击的
        if (progress < 0) {
            progress = 0
        }

        if (progress > maxProgress) {
            progress = maxProgress
        }

        val currentText = getProgressText() // 获取当前时间的格式字符串 02:30/05:50

        textBoxWidth = measureTextWidth(textPaint, currentText) + labelMarginX

        // 时间文本矩形的左坐标
        val left: Float = if (maxProgress > 0) (horizontalPadding + (progress.toFloat() * realWidth / maxProgress - textBoxWidth.toFloat() / maxProgress * progress)).toFloat() else 0f
        val right = left + textBoxWidth

        canvas.drawRoundRect(left, (cy - defaultHeight / 2).toFloat(), right, (cy + defaultHeight / 2).toFloat(), (defaultHeight / 2).toFloat(), (defaultHeight / 2).toFloat(), textBgPaint)

        val totalHeight = textHeight // 自定义Seekbar的“00分：00秒”这个Text高度
        // Because textBoxWidth is the text width plus labelMarginX, this offset is about half of
        // labelMarginX, which centers the text in the pill.
        val centerX = textBoxWidth / 2 - measureTextWidth(textPaint, currentText) / 2
        // The baseline is placed half the inked text height below cy, so the glyphs sit roughly
        // centered on the bar.
        canvas.drawText(currentText, left + centerX, (cy + totalHeight / 2).toFloat(), textPaint)
    }

    /**
     * For each axis, an EXACTLY size is kept as given; AT_MOST takes the smaller of the default
     * and the limit; UNSPECIFIED takes the default, which is screenWidth for width and
     * defaultHeight for height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // 宽度
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = if (widthMode == MeasureSpec.AT_MOST) {
                screenWidth.coerceAtMost(widthSize)
            } else {
                screenWidth
            }
        }

        // 高度
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = if (heightMode == MeasureSpec.AT_MOST) {
                defaultHeight.coerceAtMost(heightSize)
            } else {
                defaultHeight
            }
        }


        setMeasuredDimension(widthSize, heightSize)
    }

    fun setProgressBarColor(@ColorRes progressColorId: Int) {
        progressColor = ContextCompat.getColor(context, progressColorId)
        progressPaint.color = progressColor
    }

    /**
     * Takes dp; as with the color setters, nothing is redrawn until the next invalidate.
     */
    fun setProgressBarHeight(progressBarHeight: Float) {
        this.progressHeight = dpToPx(progressBarHeight)
        syncProgressHeight()
    }

    fun setTextColor(@ColorRes textColorId: Int) {
        textColor = ContextCompat.getColor(context, textColorId)
        textPaint.color = textColor
    }

    fun setTextBgColor(@ColorRes textBgColorId: Int) {
        textBgColor = ContextCompat.getColor(context, textBgColorId)
        textBgPaint.color = textBgColor
    }

    /**
     * Takes sp; the label height and defaultHeight change with it, so requestLayout is called to
     * re-measure.
     */
    fun setTextSize(fontSize: Int) {
        textSize = spToPx(fontSize.toFloat())
        textPaint.textSize = textSize.toFloat()
        textHeight = measureTextHeight(textPaint, "00:00/00:00")
        defaultHeight = textHeight + labelMarginY
        requestLayout()
    }

    @SuppressLint("ClickableViewAccessibility")
    public override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled view returns false and so does not take the gesture.
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from intercepting the drag; ACTION_DOWN itself does not
                // move the progress.
                parent.requestDisallowInterceptTouchEvent(true)
                tracking = true
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Cancel is handled like up and also commits; tracking is cleared first, so the
                // last onProgressChanged reports false.
                tracking = false
                updateProgressFromX(event.x)
                progressListener?.onProgressCommitted(progress) 
                return true
            }
            
            MotionEvent.ACTION_MOVE -> updateProgressFromX(event.x)
        }
        return true
    }

    private fun updateProgressFromX(x : Float) {
        // Maps over the full view width, e.g. x 250 of 500 with max 300 gives 150, kept within
        // 0..max for a finger beyond either edge.
        progress = (x * maxProgress / width).toInt().coerceIn(0, maxProgress)
        // The listener hears every move with tracking true, then once more with false from the
        // release, before onProgressCommitted.
        progressListener?.onProgressChanged(tracking, progress, maxProgress)
        postInvalidate()
    }

    fun setCacheProgress(cPro: Int) {
        cacheProgress = cPro
        postInvalidate()
    }

    /**
     * Nothing is redrawn here; call this before setPointPos, because the marker filter reads
     * maxProgress.
     */
    fun setMaxProgress(mPro: Int) {
        maxProgress = mPro
    }

    /**
     * Old markers are cleared, and only values from 1 up to but not including maxProgress are
     * kept, which also makes the Long-to-Int conversion lossless; e.g. max 300 with {0, 150, 300}
     * keeps [150]. A redraw is posted only when at least one marker remains.
     */
    fun setPointPos(posSet: Set<Long>) {
        pointPositions.clear()
        if (posSet.isNotEmpty() && maxProgress > 0) {
            posSet.filter { 1 <= it && it < maxProgress }.run {
                forEach { pointPositions.add(it.toInt()) }
            }
        }
        if (pointPositions.size > 0) {
            postInvalidate()
        }
    }


    /**
     * Replaces any earlier listener; only one listener is held.
     */
    fun setProgressListener(iProgressListener: ProgressListener) {
        progressListener = iProgressListener

    }

    fun setProgress(pro: Int) {
        // Player updates are dropped during a drag so they cannot move the thumb under the finger;
        // the value is not clamped here.
        if (tracking) return
        progress = pro
        postInvalidate()
    }

    /** Seek bar callback. */
    public interface ProgressListener {
        fun onProgressChanged(tracking: Boolean, progress: Int, max: Int)
        fun onProgressCommitted(progress: Int)
    }
}
