/*
 * Shows a book's chapter list as a full-height bottom dialog by hosting a BookChapterFragment in
 * its child fragment manager. newInstance packs the book id and detail into the arguments, and
 * onCreate reads them back into fields for initView to use. initView either embeds the chapter
 * fragment or closes the dialog when those values are missing. The selection control forwards to
 * the embedded fragment, which it finds again by its class-name tag, while the top padding and the
 * close icon both dismiss.
 */
package dalsanex.ixrovik.elder.ui.play

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.detail.BookChapterFragment
import dalsanex.ixrovik.elder.ui.detail.model.BookDetail
import dialog.BaseBottomDialogFragment

class ChapterListDialog : BaseBottomDialogFragment() {

    companion object {

        fun newInstance(bookId: Long, bookDetail: BookDetail): ChapterListDialog {
            val args = Bundle()
            args.putLong("bookId", bookId)
            args.putSerializable("bookDetail", bookDetail)
            val fragment = ChapterListDialog()
            fragment.arguments = args
            return fragment
        }
    }

    private var bookId = -1L
    private var bookDetail: BookDetail? = null

    override val dialogHeight: Int get() = WindowManager.LayoutParams.MATCH_PARENT

    override fun getLayoutId(): Int = R.layout.dialog_chapter_list

    override fun initView(view: View) {
        // A default id of -1, an id of 0, or an argument that did not come back as a BookDetail
        // all lead to dismissal instead of an empty chapter list.
        if (bookId > 0 && bookDetail != null) {
            // The tag set here is the one onSelectLayoutClick looks up, so the two must stay in
            // sync or the selection click silently does nothing.
            childFragmentManager.beginTransaction().replace(
                R.id.fragment_container,
                BookChapterFragment.newInstance(bookId, bookDetail!!, isKeepPlayListExtrasData = true, isHideMenu = true),
                BookChapterFragment::class.java.simpleName
            ).commit()
            view.findViewById<View>(R.id.selectLayout)?.setOnClickListener { onSelectLayoutClick(it) }
            view.findViewById<View>(R.id.top_padding).setOnClickListener { onTopPaddingClick(it) }
            view.findViewById<View>(R.id.closeIV)?.setOnClickListener { onCloseClick(it) }
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bookId = arguments?.getLong("bookId", -1) ?: -1
        bookDetail = arguments?.getSerializable("bookDetail") as? BookDetail
    }

    private fun onSelectLayoutClick(view: View) {
        val fragment = childFragmentManager.findFragmentByTag(BookChapterFragment::class.java.simpleName)
        if (fragment is BookChapterFragment) {
            fragment.showChapterSelection()
        }
    }

    private fun onTopPaddingClick(view: View) {
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

}
