/*
 * Builds a text-only empty placeholder whose tip comes from tipRes when it is positive, otherwise
 * from tip when that is non-empty.
 */
package ui.state

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import dalsanex.ixrovik.elder.R

import uistate.EmptyViewConfig

class EmptyTextStateView(
    private var tipRes: Int = R.string.uistate_empty_tip,
    private var onRetry: (() -> Unit)? = null
) : EmptyViewConfig() {

    private var tip: String? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        val root = inflater.inflate(R.layout.uistate_empty_text, parent, false)
        val stateTip = root.findViewById<TextView>(R.id.state_tip)
        if (tipRes > 0) {
            stateTip.setText(tipRes)
        } else if (!tip.isNullOrEmpty()) {
            stateTip.text = tip
        }
        // The whole root is tappable, and onRetry is read at tap time; a null action makes taps do
        // nothing.
        root.setOnClickListener{
            onRetry?.invoke()
        }
        return root
    }
}
