/*
 * Builds the generic error placeholder from an icon-and-tip layout, then sends taps on its content
 * area to a retry action that can be replaced.
 */
package ui.state

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import dalsanex.ixrovik.elder.R

import uistate.EmptyViewConfig

class ErrorStateView(
    private var tipRes: Int = R.string.uistate_error_tip,
    private var iconRes: Int = R.drawable.pic_no_acting,
    private var onRetry: (() -> Unit)? = null
) : EmptyViewConfig() {

    private var tip: String? = null
    private var topMargin: Int = -1

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        val root = inflater.inflate(R.layout.uistate_error, parent, false)
        val stateIcon = root.findViewById<ImageView>(R.id.state_icon)
        val stateTip = root.findViewById<TextView>(R.id.state_tip)

        // A non-positive iconRes keeps the layout's icon; tipRes, when positive, takes precedence
        // over the tip string, and with neither the layout's text stays.
        if (iconRes > 0) {
            stateIcon.setImageResource(iconRes)
        }
        if (tipRes > 0) {
            stateTip.setText(tipRes)
        } else if (!tip.isNullOrEmpty()) {
            stateTip.text = tip
        }
        // With the default -1 the layout decides placement; 0 or more sets verticalBias to 0 so
        // the icon hangs from the top at that margin, only if its params are ConstraintLayout
        // ones.
        if(topMargin >= 0) {
            (stateIcon.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                verticalBias = 0f
                this.topMargin = this@ErrorStateView.topMargin
                stateIcon.layoutParams = this
            }
        }

        // The tap reads onRetry each time, so a later setRetryAction applies to this view too.
        root.findViewById<View>(R.id.state_content).setOnClickListener {
            onRetry?.invoke()
        }
        return root
    }

    fun setRetryAction(onRetry: (() -> Unit)?) {
        this.onRetry = onRetry
    }

}
