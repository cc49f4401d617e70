/*
 * Shows a full-screen popup with a three-column grid of labels below an anchor view. On show it
 * slides down from above and fades in; on dismiss it slides up and fades out. Tapping a label
 * stores its position in selectedIndex and closes the popup, and so do a release below the content
 * panel and the close button. Every close goes through the overridden dismiss, and the base
 * PopupWindow dismiss runs only when the exit animation ends. Call updateLabels before showing so
 * the highlighted label and selectedIndex agree.
 */
package dalsanex.ixrovik.elder.ui.classify

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classify.adapter.LabelPopupAdapter
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.ResourceLabelType
import dalsanex.ixrovik.elder.ui.common.ex.setupRecyclerView
import common.DeviceInfo2
import spacing.SpaceItemDecoration

class ClassifyLabelPopupWindows(context: Context) : PopupWindow() {
    /**
     * The callback gets the tapped position and writes selectedIndex before closing, so the value
     * is already updated while the exit animation runs.
     */
    private val adapter = LabelPopupAdapter {
        selectedIndex = it
        dismiss()
    }
    var selectedIndex = 0
    private lateinit var popContentView: View
    private lateinit var recyclerView: RecyclerView

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_classify_label, null)
        popContentView = contentView.findViewById(R.id.pop_content)
        recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)

        // Both sizes start as MATCH_PARENT so the transparent backdrop can receive taps.
        // showAsDropDown later replaces the height.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        isFocusable = true
        isOutsideTouchable = true
        // A transparent background with outside touch enabled lets outside touches close the
        // window. animationStyle 0 turns off the window's own animation so only the custom
        // animators play.
        setBackgroundDrawable(ColorDrawable(0))
        animationStyle = 0

        contentView.setOnTouchListener(::onPopupContentViewTouch)

        contentView.findViewById<View>(R.id.btn_close).setOnClickListener(::onCloseClick)

        initRecyclerView()
    }

    /**
     * 其他区域点击事件
     */
    private fun onPopupContentViewTouch(v: View, event: MotionEvent): Boolean {
        // Only ACTION_UP below the panel's bottom edge dismisses. If the bottom is 600, a release
        // at y 750 closes the popup and one at 400 does not. Every event returns true, so the
        // gesture is consumed here.
        val popHeight: Int = popContentView.bottom
        val y = event.y.toInt()
        if (event.action == MotionEvent.ACTION_UP) { // 如果触摸位置在控件外面，则销毁弹出框
            if (y > popHeight) {
               dismiss()
            }
        }
        return true
    }

    /**
     * 获取可见区域下方被占用的高度
     */
    private fun getSpaceBelow(view: View): Int {
        // Real metrics count the full display height, while the visible frame stops above areas
        // such as the navigation bar. With a height of 2400 and a visible bottom of 2270, the
        // result is 130.
        val dm = DisplayMetrics()
        val wm = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getRealMetrics(dm)
        val deviceHeight = dm.heightPixels

        val rect = Rect()
        view.getWindowVisibleDisplayFrame(rect)
        val bottom = rect.bottom
        return deviceHeight - bottom
    }
    private fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val point = DisplayMetrics()
        display.getRealMetrics(point)
        return point.heightPixels
    }

    private fun initRecyclerView() {
        // The 16 dimen is passed to withSpaceHorizontal for spacing between columns, and the 10
        // dimen is the left and right edge inset. Row spacing is zero.
        val verticalSpace = dalsanex.ixrovik.elder.MainApplication.instance.resources.getDimensionPixelSize(
            R.dimen.dimen_16
        )
        val horizontalSpace = dalsanex.ixrovik.elder.MainApplication.instance.resources.getDimensionPixelSize(
            R.dimen.dimen_10
        )
        recyclerView.setupRecyclerView(
            GridLayoutManager(contentView.context, 3), adapter,
            itemDecoration = SpaceItemDecoration.withSpaceHorizontal(
                verticalSpace
            ).apply {
                setVerticalSpace(0)
                setLeftEdgeSpace(horizontalSpace)
                setRightEdgeSpace(horizontalSpace)
            }
        )
    }

    private fun startShowAnimation() {
        // The panel starts one screen height above its place and moves to 0 over 250 ms while the
        // whole content fades in.
        val animator =
            ObjectAnimator.ofFloat(popContentView, "translationY",
                -DeviceInfo2.getScreenHeight(popContentView.context).toFloat(), 0f)
        animator.duration = 250
        animator.repeatCount = 0
        val alphaAnimation = AlphaAnimation(0f,1f)
        alphaAnimation.duration = 250

        animator.start()
        contentView.startAnimation(alphaAnimation)
    }

    private fun startDismissAnimation() {
        // Slides up by the content's measured height. The end listener calls the base dismiss
        // directly, because calling this class's dismiss would start the animation again.
        val animator =
            ObjectAnimator.ofFloat(popContentView, "translationY",
                0f, -contentView.measuredHeight.toFloat())
        animator.duration = 250
        animator.repeatCount = 0
        animator.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                super@ClassifyLabelPopupWindows.dismiss()
            }
        })

        val alphaAnimation = AlphaAnimation(1f,0f)
        alphaAnimation.duration = 250

        contentView.startAnimation(alphaAnimation)
        animator.start()
    }

    override fun dismiss() {
        startDismissAnimation()
    }

    fun updateLabels(datas: List<ResourceLabelType>, index: Int) {
        // The highlight and selectedIndex are set before the data is replaced, so the rebound
        // items show the given index.
        adapter.selectedPosition = index
        selectedIndex = index
        adapter.replaceAll(datas)
    }

    override fun showAsDropDown(anchor: View) {
        startShowAnimation()

        val popupWindowHeight = getScreenHeight(anchor.context)

        val location = IntArray(2)
        anchor.getLocationInWindow(location)

        // Fills the space from the anchor's bottom to the visible bottom. Screen 2400, anchor top
        // 200, anchor height 120 and 130 below give 1950, shown at y 320.
        height = popupWindowHeight - location[1] - anchor.height - getSpaceBelow(anchor)

        showAtLocation(anchor, Gravity.NO_GRAVITY , 0, location[1] + anchor.height)
    }

    /**
     * 点击关闭事件
     * */
    private fun onCloseClick(view: View) {
        dismiss()
    }
}
