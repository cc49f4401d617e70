/*
 * Adds a shared frame to the bottom sheet: a fixed layout with a close button that dismisses the
 * dialog, a title view, and a content container that subclasses fill through initContent.
 */
package dialog

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import dalsanex.ixrovik.elder.R

/**
 * 底部弹窗基类
 */
abstract class BaseSlideBottomDialog : BaseBottomDialogFragment() {

    private lateinit var titleTV: TextView

    override fun getLayoutId(): Int {
            return R.layout.dialog_base_slide_bottom
    }

    override fun initView(root: View) {

        root.findViewById<ImageView>(R.id.closeIV).setOnClickListener { onCloseClick(it) }

        titleTV = root.findViewById(R.id.titleTV)

        val contentLayout: FrameLayout = root.findViewById(R.id.contentLayout)
        initContent(contentLayout)

    }

    /**
     * Valid only after initView has run, because titleTV is lateinit and throws if read before
     * then.
     */
    protected fun setTitleText(title: String) {
        titleTV.text = title
    }


    abstract fun initContent(contentLayout: ViewGroup)

    private fun onCloseClick(v: View) {
        dismiss()
    }

}
