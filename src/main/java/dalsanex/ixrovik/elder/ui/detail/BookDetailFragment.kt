/*
 * Gives BaseResourceDetailFragment the book-specific parts it needs: resource type 0, a
 * BookDetailViewModel keyed by detailId, and a BookChapterFragment built from the loaded detail.
 * The activity creates it with the id and title arguments.
 */
package dalsanex.ixrovik.elder.ui.detail

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.detail.BaseDetailViewModel
import app.detail.BookDetailViewModel
import dalsanex.ixrovik.elder.ui.detail.model.BookChapter
import dalsanex.ixrovik.elder.ui.detail.model.BookDetail

class BookDetailFragment : BaseResourceDetailFragment<BookDetail, BookChapter>() {

    companion object {
        fun newInstance(resourceId: Long, title: String?): BookDetailFragment {
            return BookDetailFragment().apply {
                arguments = bundleOf(
                    "id" to resourceId,
                    "name" to title
                )
            }
        }
    }

    override fun getResourceType(): Int {
        return 0
    }

    @Suppress("UNCHECKED_CAST")
    override fun createViewModel(): BaseDetailViewModel<BookDetail> {
        // The view model is stored under the BaseDetailViewModel class key, and the factory builds
        // the book variant. The cast assumes that factory produced it.
        return ViewModelProvider(this, BookDetailViewModel.BookDetailFactory(detailId))
            .get(BaseDetailViewModel::class.java) as BaseDetailViewModel<BookDetail>
    }

    override fun createChapterFragment(): BaseChapterFragment<BookChapter> {
        // Casting detail to BookDetail requires the detail to be loaded before the chapter
        // fragment is created.
        return BookChapterFragment.newInstance(detailId, detail as BookDetail)
    }

    override fun getTrackId(): String {
        return "DJ"
    }
}
