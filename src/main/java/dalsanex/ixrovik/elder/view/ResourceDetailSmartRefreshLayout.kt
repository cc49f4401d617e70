package dalsanex.ixrovik.elder.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ResourceDetailSmartRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : SmartRefreshLayout(context, attrs) {
    /**
     * 0 turns off the height check. Otherwise an ACTION_DOWN at a y greater than this value, in
     * view pixels, passes false to setEnableRefresh.
     */
    var effectiveHeight = 0

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Every gesture end passes true to setEnableRefresh, so a false set on ACTION_DOWN lasts one gesture
            // at most.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                setEnableRefresh(true)
            }

            else -> {}
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only the setEnableRefresh call depends on effectiveHeight; the intercept result is always the
        // superclass's.
        if (effectiveHeight != 0) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    setEnableRefresh(ev.y <= effectiveHeight)
                }

                else -> {}
            }
            return super.onInterceptTouchEvent(ev)
        }
        return super.onInterceptTouchEvent(ev)
    }
}
