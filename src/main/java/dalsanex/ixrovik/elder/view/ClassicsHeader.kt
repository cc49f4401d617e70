/*
 * Pull-to-refresh header that stacks a looping Lottie animation and a status text at the centre of
 * a FrameLayout with a fixed height. onStateChanged shows and starts the animation while the user
 * pulls or the header is idle. onFinish swaps the animation for the text and asks the layout to
 * hold for 800 ms so the text can be read. initView is open so that subclasses can build other
 * children, but it runs from init, before any subclass property initializers.
 */
package dalsanex.ixrovik.elder.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import dalsanex.ixrovik.elder.R
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

open class ClassicsHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attrs, defStyle), RefreshHeader {
    private lateinit var animationView: LottieAnimationView
    private lateinit var textView: TextView
    /**
     * A colour resource id, not a colour value. It is read only in initView during construction.
     */
    private var textColor = R.color.color_666666

    init {
        initView(context)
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
        // Stops the animation and shows the text, which stays visible until the next pull or idle
        // state hides it again.
        animationView.pauseAnimation()
        animationView.visibility = GONE
        textView.visibility = VISIBLE
        // The delay in milliseconds before the header closes. It is longer than the footer's 200
        // ms so the text stays on screen.
        return 800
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
            // None is handled as well, so after the header closes it is reset to the animation
            // view for the next pull.
            RefreshState.PullDownToRefresh, RefreshState.None -> {
                animationView.visibility = VISIBLE
                textView.visibility = GONE
                if (!animationView.isAnimating) {
                    animationView.playAnimation()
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

    override fun setPrimaryColors(vararg colors: Int) {

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Forces the height to exactly dimen_49, whatever the parent offers, and passes the width
        // spec on unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(resources.getDimensionPixelSize(R.dimen.dimen_49), MeasureSpec.EXACTLY))
    }

    protected open fun initView(context: Context) {
        val resources = getResources()
        animationView = LottieAnimationView(context)
        animationView.setAnimation("loading.json")
        animationView.repeatCount = LottieDrawable.INFINITE
        animationView.visibility = GONE
        val layoutParams = LayoutParams(
            resources.getDimensionPixelSize(R.dimen.dimen_34),
            resources.getDimensionPixelSize(R.dimen.dimen_26)
        )
        // Centres the animation both ways. The text uses the same gravity, so the two overlap and
        // only one of them is shown at a time.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        addView(animationView, layoutParams)

        textView = TextView(context)
        textView.setTextColor(resources.getColor(textColor))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dimen_16).toFloat())
        textView.text = "已显示最新内容"
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        addView(textView, params)
    }

    fun setTextColor(textColor: Int) {
        // Has no effect on the TextView that already exists, because its colour was applied in
        // initView from the value this field held at construction.
        this.textColor = textColor
    }
}
