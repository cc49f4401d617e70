/*
 * Builds the network-error placeholder: it inflates an icon-and-tip layout, fills in the
 * configured icon and text, and offers a retry on tap.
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

class NetErrorStateView(
    private var tipRes: Int = R.string.uistate_net_error_tip,
    private var iconRes: Int = R.drawable.pic_network_exception,
    private var onRetry: (() -> Unit)? = null
) : EmptyViewConfig() {

    private var tip: String? = null
    private var topMargin: Int = -1

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        val root = inflater.inflate(R.layout.uistate_net_error, parent, false)
        val stateIcon = root.findViewById<ImageView>(R.id.state_icon)
        val stateTip = root.findViewById<TextView>(R.id.state_tip)

        // Ids of 0 or below keep what the layout declares; a positive tipRes is used before the
        // tip string, which applies only when non-empty.
        if (iconRes > 0) {
            stateIcon.setImageResource(iconRes)
        }
        if (tipRes > 0) {
            stateTip.setText(tipRes)
        } else if (!tip.isNullOrEmpty()) {
            stateTip.text = tip
        }
        // -1 means keep the layout's positioning; any value of 0 or more moves the icon to the top
        // with that margin, provided it sits in a ConstraintLayout.
        if(topMargin >= 0) {
            (stateIcon.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                verticalBias = 0f
                this.topMargin = this@NetErrorStateView.topMargin
                stateIcon.layoutParams = this
            }
        }

        // The listener looks up onRetry on every tap, so setRetryAction replaces the action even
        // for views already shown.
        root.findViewById<View>(R.id.state_content).setOnClickListener {
            onRetry?.invoke()
        }
        return root
    }

    fun setRetryAction(onRetry: (() -> Unit)?) {
        this.onRetry = onRetry
    }

}
