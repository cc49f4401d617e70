/*
 * Provides a base DialogFragment shown as a frameless sheet pinned to the bottom of the screen.
 * onCreate applies the no-frame style with the slide-bottom theme. onCreateView inflates the
 * subclass layout from getLayoutId and passes the root to initView. onStart then sizes the window
 * to full width and dialogHeight, with a transparent background. Subclasses supply only the layout
 * and view setup, and may override dialogHeight.
 */
package dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import dalsanex.ixrovik.elder.R

/**
 * 底部弹窗基类
 */
abstract class BaseBottomDialogFragment : DialogFragment() {

    /**
     * Defaults to wrap content; an override changes only the height set in onStart, while the
     * width stays full.
     */
    protected open val dialogHeight: Int get() = ViewGroup.LayoutParams.WRAP_CONTENT

    private val themeResId: Int get() = R.style.DilogSlideBottomStyle

    private val dialogWidth: Int get() = ViewGroup.LayoutParams.MATCH_PARENT

    abstract fun getLayoutId(): Int

    abstract fun initView(root: View)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, themeResId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutId(), container, false)
        initView(view)
        return view
    }


    override fun onStart() {
        super.onStart()
        // Window sizing is skipped when the fragment is not attached to an activity or has no
        // dialog window.
        if (activity != null) {
            val window = dialog?.window
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                window.setLayout(dialogWidth, dialogHeight)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }


    /**
     * Any exception from showing, such as committing after state is saved, is printed and
     * swallowed, so the caller gets no error and the dialog does not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
