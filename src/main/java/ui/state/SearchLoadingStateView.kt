/*
 * Builds a search-in-progress placeholder that shows the current keyword and keeps the last
 * created keyword view so the text can change after inflation.
 */
package ui.state

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import dalsanex.ixrovik.elder.R

import uistate.EmptyViewConfig

class SearchLoadingStateView(private var keyWord: String) : EmptyViewConfig() {

    private var keyWordView: TextView? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        val root = inflater.inflate(R.layout.uistate_search_loading, parent, false)
        val tv = root.findViewById<TextView>(R.id.key_word)
        keyWordView = tv
        tv.setText(keyWord)
        return root
    }

    /**
     * Before createView runs, only the stored keyword changes, and it is shown once the view is
     * created.
     */
    fun setKeyWord(keyWord: String) {
        this.keyWord = keyWord
        keyWordView?.setText(keyWord)
    }
}
