/*
 * Shows the search screen's history chips and voice entry bar. onCreateView binds the views,
 * creates a fragment-scoped SearchViewModel and observes its history LiveData. The activity-scoped
 * SearchComViewModel receives search keywords and count values. Each onResume reloads history,
 * which redraws the chips through that observer. Tapping a chip runs a search, the delete icon
 * asks for confirmation before clearing all history, and the voice bar requests the microphone
 * permission; a keyboard listener shows the bar above the soft keyboard and hides it when the
 * keyboard closes.
 */
package dalsanex.ixrovik.elder.ui.search

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import app.track.fragment.TrackedFragment
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.entities.SearchHistory
import dalsanex.ixrovik.elder.permission.rxpermissions.RxPermissionRequester
import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchComViewModel
import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchViewModel
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.NetworkUtils
import dalsanex.ixrovik.elder.utils.dpToPx
import dalsanex.ixrovik.elder.view.SearchHistoryViewGroup
import dialog.ElderDialog2
import keyboard.KeyboardCallback
import keyboard.KeyboardHelper
import ui.ViewStateUtils

class SearchNormalFragment : TrackedFragment(), View.OnClickListener {

    /**
     * Scoped to the hosting activity, so every fragment of that activity that asks for it gets
     * this same instance.
     */
    private val comViewModel by activityViewModels<SearchComViewModel>()
    private lateinit var searchViewModel: SearchViewModel
    /**
     * Built once, when the first history item is added, and the same instance is then assigned to
     * every item view. The 6 dp margins are applied only if a context exists at that moment;
     * otherwise the margins stay zero.
     */
    private val itemLayoutParams by lazy {
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            context?.let { ctx ->
                val margin = 6.dpToPx(ctx)
                setMargins(margin, margin, margin, margin)
            }
        }
    }
    private lateinit var historyContainer: SearchHistoryViewGroup
    private lateinit var historyTitle: TextView
    private lateinit var deleteButton: ImageView
    private lateinit var voiceLayout: ViewGroup

    /**
     * Must run before observeHistory, because the observer writes to these lateinit views.
     */
    private fun bindViews(view: View) {
        historyContainer = view.findViewById(R.id.searchHistoryContent)
        historyTitle = view.findViewById(R.id.textViewHistory)
        deleteButton = view.findViewById(R.id.imageViewDelete)
        voiceLayout = view.findViewById(R.id.llVoice)
        voiceLayout.setOnClickListener(this)
        deleteButton.setOnClickListener(this)

        activity?.let {
            // When the keyboard opens, the voice bar is shown with a bottom margin taken from
            // KeyboardHelper. When it closes, the bar is set to GONE, so it takes no space.
            KeyboardHelper.registerListener(it, object : KeyboardCallback {
                override fun onVisibilityChanged(isVisible: Boolean) {
                    if (isVisible) {
                        voiceLayout.visibility = View.VISIBLE
                        val params = voiceLayout.layoutParams as ConstraintLayout.LayoutParams
                        params.bottomMargin = KeyboardHelper.layout.getBottomMargin()
                        voiceLayout.layoutParams = params
                    } else {
                        voiceLayout.visibility = View.GONE
                    }
                }
            })
        }
    }

    private fun initViewModel() {
        // Scoped to this fragment, unlike comViewModel, so its history state lives and dies with
        // this fragment.
        searchViewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    private fun observeHistory() {
        // Bound to the view lifecycle, so updates stop once the view is destroyed; each emission
        // rebuilds every chip from scratch.
        searchViewModel.searchHistoryList.observe(viewLifecycleOwner) { historyList ->
            if (historyList.isNullOrEmpty()) {
                historyContainer.visibility = View.GONE
                historyTitle.visibility = View.GONE
                deleteButton.visibility = View.GONE
            } else {
                historyContainer.visibility = View.VISIBLE
                historyTitle.visibility = View.VISIBLE
                deleteButton.visibility = View.VISIBLE
                // Drops the old chips first, so repeated emissions, such as one per onResume, do
                // not duplicate entries.
                historyContainer.removeAllViews()
                for (history in historyList) {
                    addHistoryItem(history)
                }
                // Entries past the container's overflow index did not fit on screen
                historyContainer.post {
                    if (historyContainer.overflowIndex > 0) {
                        if (historyContainer.overflowIndex < historyList.size) {
                            searchViewModel.saveSearchHistory(
                                historyList.subList(
                                    historyContainer.overflowIndex,
                                    historyList.size
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    private fun addHistoryItem(history: SearchHistory) {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated without attaching, so the shared params can be set before addView.
        val view = layoutInflater.inflate(R.layout.search_history_item, historyContainer, false)
        view.layoutParams = itemLayoutParams
        val historyText = view.findViewById<TextView>(R.id.tvHistoryItem)
        historyText.text = history.historyName
        // The spoken description is built around the history name, so screen readers announce the
        // term itself.
        historyText.contentDescription =
            "搜索记录：" + history.historyName + " 点击即可搜索该搜索词"
        historyText.setOnClickListener {
            performSearch(history.historyName)
        }
        historyContainer.addView(view)
    }

    private fun performSearch(keyword: String) {
        // Empty keywords are ignored, so nothing changes in either view model.
        if (keyword.isNotEmpty()) {
            ViewStateUtils.updateViewState(activity, false, voiceLayout)
            comViewModel.search(keyword, false)
            comViewModel.count.value = 3
        }
    }

    override fun getTrackId() = "DI1"

    companion object {
        fun newInstance(): SearchNormalFragment {
            return SearchNormalFragment()
        }
    }

    /**
     * Only the delete icon and the voice bar register this listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageViewDelete -> {
                context?.let {
                    // The left button confirms: it dismisses the dialog, then clears all history.
                    // The right button only dismisses it.
                    ElderDialog2.Builder(it).setTitleText(getString(R.string.dialog_prompt))
                        .setMessage(getString(R.string.prompt_delete_all))
                        .setLeftButton("确定", object : ElderDialog2.ClickListener {
                            override fun onClick2(dialog: Dialog?) {
                                dialog?.dismiss()
                                searchViewModel.deleteAllSearchHistory()
                            }
                        }).setRightButton("取消", DismissDialogListener()).build().show()
                }
            }

            R.id.llVoice -> {
                activity?.let {
                    ViewStateUtils.updateViewState(it.baseContext, false, voiceLayout)
                    // A granted result sets count to 2. A denial shows a toast and leaves count
                    // unchanged.
                    RxPermissionRequester(it as FragmentActivity).request(
                        Manifest.permission.RECORD_AUDIO
                    ).subscribe { granted ->
                        if (granted) {
                            comViewModel.count.value = 2
                        } else {
                            it.baseContext?.let { baseContext ->
                                MessageToast.showMessage(
                                    baseContext,
                                    resources.getString(R.string.permission_not_grant)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_search, container, false)
        bindViews(view)
        initViewModel()
        observeHistory()
        // Requests the soft keyboard on entry and pans the window rather than resizing it.
        activity?.window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // This is only a warning: the keyword reset and the history load below still run when
        // offline.
        if (!NetworkUtils.isNetworkConnected(MainApplication.mApplication)) {
            context?.let {
                MessageToast.showMessage(it, "手机网络异常，请检查后重试")
            }
        }
        comViewModel.keyWordLiveData.value = getString(R.string.search)
        comViewModel.setLoading(true)
        // Runs on every resume, feeding a fresh list to the observer set up in observeHistory.
        searchViewModel.loadSearchHistory()
    }

    /**
     * Cancel handler for the delete dialog; it only dismisses, so history is kept.
     */
    class DismissDialogListener : ElderDialog2.ClickListener {
        override fun onClick2(dialog: Dialog?) {
            dialog?.dismiss()
        }
    }
}
