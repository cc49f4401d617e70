/*
 * Smart RefreshLayout load-more footer that shows a looping Lottie animation beside a status text
 * in a centred horizontal row. The refresh layout drives it through onStateChanged, onFinish and
 * setNoMoreData. The hasNoMoreData flag, which setNoMoreData sets, decides in onStateChanged
 * whether the row shows the loading animation or the end-of-list text. The needHidden flag decides
 * whether the whole footer turns invisible once no more data remains. setNeedHidden only affects
 * later setNoMoreData calls.
 */
package dalsanex.ixrovik.elder.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import dalsanex.ixrovik.elder.R
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

class ClassicsFooter @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    LinearLayout(context, attrs, defStyle), RefreshFooter {
    private lateinit var animationView: LottieAnimationView
    private lateinit var textView: TextView
    private var hasNoMoreData = false
    /**
     * When true, which is the default, setNoMoreData(true) hides the footer but keeps its space,
     * because it uses INVISIBLE rather than GONE.
     */
    private var needHidden: Boolean = true

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val resources = getResources()
        setGravity(Gravity.CENTER)
        orientation = HORIZONTAL
        // Keeps any horizontal padding that came from XML attributes and replaces only the top and
        // bottom padding.
        setPadding(
            paddingLeft,
            resources.getDimensionPixelSize(R.dimen.dimen_13),
            paddingRight,
            resources.getDimensionPixelSize(R.dimen.dimen_20)
        )

        animationView = LottieAnimationView(context)
        animationView.setAnimation("loading.json")
        animationView.repeatCount = LottieDrawable.INFINITE
        // Stays hidden until onStateChanged enters a loading state.
        animationView.visibility = GONE
        val layoutParams = LayoutParams(
            resources.getDimensionPixelSize(R.dimen.dimen_22),
            resources.getDimensionPixelSize(R.dimen.dimen_18)
        )
        layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.dimen_8)
        addView(animationView, layoutParams)

        textView = TextView(context)
        textView.setTextColor(resources.getColor(R.color.color_888888))
        // The size is already in pixels, so COMPLEX_UNIT_PX stops it from being scaled a second
        // time as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dimen_14).toFloat())
        textView.text = "加载更多内容"
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onReleased(refreshLayout: RefreshLayout, offset: Int, height: Int) {
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, offset: Int, height: Int) {

    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun getView(): View {
        return this
    }

    override fun onHorizontalDrag(percent: Float, offset: Int, height: Int) {

    }

    override fun onFinish(
        refreshLayout: RefreshLayout,
        success: Boolean
    ): Int {
        // Hides both children so the footer is blank while it closes. The returned 200 is the
        // delay in milliseconds that the layout waits before it finishes.
        animationView.pauseAnimation()
        animationView.visibility = GONE
        textView.visibility = GONE
        return 200
    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {

    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        when (newState) {
            // None is included so that going back to idle, for example after a load finishes,
            // restores the text and animation that onFinish hid.
            RefreshState.PullUpToLoad, RefreshState.None -> {
                if (hasNoMoreData) {
                    animationView.visibility = GONE
                    textView.visibility = VISIBLE
                    textView.text = "没有更多内容了"
                } else {
                    animationView.visibility = VISIBLE
                    textView.visibility = VISIBLE
                    textView.text = "正在加载内容..."
                    // Stops the animation from restarting at frame zero when this state is entered
                    // again while it is already playing.
                    if (!animationView.isAnimating) {
                        animationView.playAnimation()
                    }
                }
            }

            else -> {}
        }
    }

    override fun onInitialized(
        kernel: RefreshKernel,
        extendHeight: Int,
        maxDragHeight: Int
    ) {
    }

    override fun setNoMoreData(hasNoMoreData: Boolean): Boolean {
        this.hasNoMoreData = hasNoMoreData
        // Example: needHidden true and hasNoMoreData true give INVISIBLE. needHidden false gives
        // VISIBLE, so onStateChanged can show the end-of-list text.
        visibility = when {
            needHidden && hasNoMoreData -> View.INVISIBLE
            else -> View.VISIBLE
        }
        // Returning true tells the layout that the footer has handled the no-more-data state.
        return true
    }

    fun setNeedHidden(needHidden: Boolean) {
        // Does not change visibility by itself. The value is read at the next setNoMoreData call.
        this.needHidden = needHidden
    }

    override fun setPrimaryColors(vararg colors: Int) {

    }
}
