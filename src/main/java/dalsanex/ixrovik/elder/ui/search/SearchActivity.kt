/*
 * Runs a search screen: a text field and title bar sit above a container that swaps between
 * normal, voice and result fragments. The first fragment comes from the "search_type" intent
 * extra. After that, the keyboard search action, the search icon and the view model's count
 * LiveData all go through switchFragment, which records the previous and current type. Both back
 * paths clear the field. They return to the normal fragment unless it is already showing or there
 * was no earlier type, in which case the activity ends. The view model also sets the title, the
 * field text and whether the search group is visible.
 */
package dalsanex.ixrovik.elder.ui.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchComViewModel
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.utils.addFragment
import dalsanex.ixrovik.elder.utils.showFragment
import dalsanex.ixrovik.elder.view.TitleBarView
import util.KeyboardUtils

class SearchActivity : BaseActivity(), View.OnClickListener{

    private lateinit var imageViewSearch: ImageView
    private lateinit var editText: EditText
    private lateinit var imageViewClose: ImageView
    private lateinit var titleBarView: TitleBarView
    private lateinit var groupSearch: Group
    // 类型: 1 普通搜索, 2 语音搜索, 3 搜索结果
    private var searchType = 1
    /**
     * -1 means no fragment has been shown yet. After the first switchFragment call preType is
     * still -1, so back finishes the activity even when it opened on voice or results.
     */
    private var preType = -1    //上一次的类型
    private var currType = -1   //当前的类型

    private val viewModel: SearchComViewModel by viewModels()

    override fun getTrackId() = "DI1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        imageViewSearch = findViewById(R.id.imageViewSearch)
        editText = findViewById(R.id.editText)
        imageViewClose = findViewById(R.id.imageViewClose)
        titleBarView = findViewById(R.id.title_bar_view)
        titleBarView.setLeftClickListener {
            editText.setText("")
            editText.hint = resources.getString(R.string.edit_hint)
            // Example: opened with type 3, so preType is -1 and the activity finishes. After
            // switching 1 then 3, preType is 1 and currType is 3, so it goes back to type 1.
            if (currType == 1 || preType == -1) {
                finish()
            } else {
                switchFragment(1)
            }
        }
        groupSearch = findViewById(R.id.groupSearch)

        imageViewClose.setOnClickListener(this)
        imageViewSearch.setOnClickListener(this)

        //点击编辑框区域 也要弹键盘
        findViewById<View>(R.id.edit_click).setOnClickListener {
            editText.requestFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(editText, 0)
        }


        observeViewModel()

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // The clear icon shows only while the field holds text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.toString().isEmpty()){
                    imageViewClose.visibility = View.GONE
                }else{
                    imageViewClose.visibility = View.VISIBLE
                }

            }


        })

        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; other actions return false so the default
                // editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    triggerSearch(editText.text.trim().toString())
                    return true
                }
                return false
            }
        })

        // Falls back to type 1 when the extra is missing.
        searchType = intent.getIntExtra("search_type", 1)
        switchFragment(searchType)

    }


    private fun switchFragment(type: Int) {
        // preType takes the old value before currType is overwritten. Switching to the same type
        // twice, for example count emitting 3 twice, leaves preType equal to 3, so back then
        // switches to type 1 instead of finishing.
        preType = currType
        currType = type
        // Fragments are looked up by their class's simple name, the tag addFragment gives them. An existing instance is shown
        // again instead of being recreated. Any type other than 2 or 3 falls back to the normal
        // search fragment.
        var findFragment =
            supportFragmentManager.findFragmentByTag(
                when (type) {
                    2 -> VoiceSearchFragment::class
                    3 -> SearchResultFragment::class
                    else -> SearchNormalFragment::class
                }.simpleName
            )
        if (findFragment == null) {
            supportFragmentManager.addFragment(
                when (type) {
                    2 -> VoiceSearchFragment.newInstance()
                    3 -> SearchResultFragment.newInstance()
                    else -> SearchNormalFragment.newInstance()
                },
                R.id.SearchfraContainer
            )
        } else {
            supportFragmentManager.showFragment(findFragment)
        }

        //普通搜索页时弹出键盘
        if (type == 1) {
            editText.requestFocus()
            KeyboardUtils.setKeyboardVisible(this, true, editText)
        }

        //设置光标
        if(editText.text.isNullOrEmpty()){
            editText.setSelection(0)
        }else{
            editText.setSelection(editText.text.length)
        }

    }


    private fun observeViewModel() {
        // These observers are registered with the activity as owner, so values arrive only once it
        // is at least started. That is after the initial switchFragment call in onCreate.
        viewModel.keyWordLiveData.observe(this) {
            titleBarView.setTitle(it)
        }
        viewModel.searchInput.observe(this) {
            editText.setText(it.keyword)
        }
        // The emitted value is used directly as the fragment type, with the same 1/2/3 meaning as
        // searchType.
        viewModel.count.observe(this) {
            switchFragment(it)
        }
        viewModel.loading.observe(this) {
            if (it) {
                groupSearch.visibility = View.VISIBLE
            } else {
                // Hiding the clear icon here can leave it hidden even though the field still has
                // text.
                groupSearch.visibility = View.GONE
                imageViewClose.visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        // Does the same clear-and-decide work as the title bar's left button, but calls the
        // default back handling instead of finish().
        editText.setText("")
        editText.hint = resources.getString(R.string.edit_hint)
        if (currType == 1 || preType == -1) {
            super.onBackPressed()
        } else {
            switchFragment(1)
        }
    }


    private fun triggerSearch(text: String?) {
        // Callers pass trimmed text, so a field with only spaces shows the hint as a toast instead
        // of searching.
        if (!text.isNullOrEmpty()) {
            // Hides the keyboard and starts the search before showing the result fragment.
            KeyboardUtils.setKeyboardVisible(this, false, editText)
            imageViewClose.visibility = View.VISIBLE
            viewModel.search(text, updateInputText = false)
            switchFragment(3)
        } else {
            ToastUtils.showResToast(R.string.edit_hint)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageViewClose -> {
                // Reopens the keyboard and empties the field; the text watcher then hides this
                // icon because the text is now empty.
                KeyboardUtils.setKeyboardVisible(this, true, editText)
                editText.setText("")
                editText.hint = resources.getString(R.string.edit_hint)
            }
            R.id.imageViewSearch -> {
                triggerSearch(editText.text.trim().toString())
            }
        }
    }

    companion object

}
