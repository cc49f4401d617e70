/*
 * Builds a load-more footer for SmartRefreshLayout entirely in code. An outer horizontal row holds
 * an inner row with a rounded background, and the inner row holds a looping Lottie loading
 * animation and a text label. The refresh layout drives it through callbacks. onStateChanged shows
 * either the loading animation or the no-more message, depending on the hasNoMoreContent flag that
 * setNoMoreData sets. onFinish hides both the animation and the text once loading completes. Most
 * other callbacks of the footer interface are left empty, and the footer moves with the content in
 * Translate style.
 */
package dalsanex.ixrovik.elder.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

/**
 * 加载更多时显示动画和提示文字的底部视图
 */
class RecommendFooter @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), RefreshFooter {
    private var loadingEnabled: Boolean = true

    /**
     * Written only by setNoMoreData. onStateChanged reads it on each pull to choose between the
     * no-more message and the loading animation.
     */
    private var hasNoMoreContent: Boolean = false

    private lateinit var animationView: LottieAnimationView

    private lateinit var textView: TextView

    private fun getDimenPixelSize(resId: Int) = resources.getDimensionPixelSize(resId)

    init {
        initLayout(context)
    }

    private fun initLayout(context: Context) {
        val resources = resources
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
        // Keeps whatever left, top and right padding the view already has, and replaces only the
        // bottom padding with dimen_16.
        setPadding(
            paddingLeft, paddingTop, paddingRight, getDimenPixelSize(dalsanex.ixrovik.elder.R.dimen.dimen_16)
        )
        setBackgroundColor(ContextCompat.getColor(context, dalsanex.ixrovik.elder.R.color.color_F4F3F2))

        // The inner row carries the background drawable and the vertical padding (13 top, 20
        // bottom). Its 10-unit side margins come from llp when it is added below.
        val linearLayout = LinearLayout(context).also {
            it.gravity = Gravity.CENTER
            it.orientation = HORIZONTAL
            it.setPadding(
                0, getDimenPixelSize(dalsanex.ixrovik.elder.R.dimen.dimen_13), 0, getDimenPixelSize(dalsanex.ixrovik.elder.R.dimen.dimen_20)
            )
            it.setBackgroundResource(dalsanex.ixrovik.elder.R.drawable.shape_recommend_footer_bg)
        }

        // Loads loading.json from the app assets and loops it without end. It stays hidden until
        // onStateChanged shows it.
        animationView = LottieAnimationView(context).apply {
            setAnimation("loading.json")
            repeatCount = LottieDrawable.INFINITE
            visibility = View.GONE
        }
        // LayoutParams resolves to LinearLayout.LayoutParams here. It gives the animation a fixed
        // 22 by 18 dimension box, with a right margin that separates it from the text.
        val lp = LayoutParams(
            resources.getDimensionPixelSize(dalsanex.ixrovik.elder.R.dimen.dimen_22),
            resources.getDimensionPixelSize(dalsanex.ixrovik.elder.R.dimen.dimen_18)
        ).also {
            it.rightMargin = resources.getDimensionPixelSize(dalsanex.ixrovik.elder.R.dimen.dimen_8)
        }
        linearLayout.addView(animationView, lp)

        textView = TextView(context).apply {
            setTextColor(resources.getColor(dalsanex.ixrovik.elder.R.color.color_888888))
            // getDimensionPixelSize already returns pixels, so the unit is PX; using SP here would
            // scale the value a second time.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(dalsanex.ixrovik.elder.R.dimen.dimen_14).toFloat()
            )
            text = "加载更多内容"
        }
        linearLayout.addView(
            textView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
        val llp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
            it.leftMargin = getDimenPixelSize(dalsanex.ixrovik.elder.R.dimen.dimen_10)
            it.rightMargin = getDimenPixelSize(dalsanex.ixrovik.elder.R.dimen.dimen_10)
        }
        addView(linearLayout, llp)
    }

    /**
     * SmartRefreshLayout treats the returned 200 as milliseconds to wait before the footer
     * retracts. The text becomes INVISIBLE rather than GONE, so the row keeps its height during
     * that time.
     */
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        animationView.pauseAnimation()
        animationView.visibility = View.GONE
        textView.visibility = View.INVISIBLE
        return 200
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, footerHeight: Int, extendHeight: Int) {

    }

    /**
     * Only the idle and pull-up states change the display. Other states keep the current views, so
     * the animation started on pull-up keeps running through loading until onFinish.
     */
    override fun onStateChanged(layout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.None, RefreshState.PullUpToLoad -> if (hasNoMoreContent) {
                animationView.visibility = View.GONE
                textView.visibility = View.VISIBLE
                textView.text = "没有更多内容了"
            } else {
                animationView.apply {
                    visibility = View.VISIBLE
                }
                textView.apply {
                    visibility = View.VISIBLE
                    text = "正在加载内容..."
                }
                animationView.run {
                    // onFinish only pauses the animation. This check therefore avoids restarting
                    // an animation that is already running on repeated state changes.
                    if (!isAnimating) {
                        playAnimation()
                    }
                }
            }
            else -> {}
        }
    }

    override fun onStartAnimator(layout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onHorizontalDrag(percent: Float, height: Int, maxDragHeight: Int) {

    }

    override fun onReleased(layout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun setPrimaryColors(vararg colors: Int) {

    }

    /**
     * The footer reacts only to vertical drag.
     */
    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun getView(): View {
        return this
    }

    /**
     * 记录是否没有更多内容，并显示"没有更多内容了"提示
     */
    override fun setNoMoreData(restrictedFlag: Boolean): Boolean {
        // The no-more text is shown only when the flag is set; otherwise the default prompt
        // returns. The flag also decides what later state changes display. Always returns true.
        hasNoMoreContent = restrictedFlag
        animationView.visibility = View.GONE
        textView.visibility = View.VISIBLE
        // With a false flag, the label goes back to the idle prompt and the animation stays hidden
        // until the next pull.
        textView.text = if (restrictedFlag) "没有更多内容了" else "加载更多内容"
        return true
    }

    /**
     * Translate makes the footer move together with the content instead of being revealed behind
     * it.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {

    }
}
