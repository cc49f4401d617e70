/*
 * Fetches a book's detail from RemoteApi on an IO thread and posts it, or null on failure, to the
 * base class's detail or section LiveData on the main thread. loadSectionList chains a second
 * request for the book's last chapter page before posting the detail captured from the first
 * request. Every subscription joins one CompositeDisposable that onCleared disposes, and reset
 * goes through that same disposal.
 */
package app.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.ui.detail.model.BookChapter
import dalsanex.ixrovik.elder.ui.detail.model.BookDetail
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class BookDetailViewModel(private val bookId: Long)
    : BaseDetailViewModel<BookDetail>() {
    
    /**
     * Holds both load subscriptions so onCleared can dispose any still in flight.
     */
    private val disposables = CompositeDisposable()

    override fun loadBookDetail() {
        val subscription = RemoteApi.observeBookDetail(273, bookId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { bookDetail ->
                    this.getDetailLiveData().postValue(bookDetail)
                },
                { throwable ->
                    this.getDetailLiveData().postValue(null)
                }
            )
        disposables.add(subscription)
    }

    override fun loadSectionList() {
        // Set inside flatMap so the later map step can return the detail once the chapter request
        // finishes; the chapter list itself is not passed on.
        var detail:BookDetail? = null
        val subscription = RemoteApi.observeBookDetail(256, bookId)
            .subscribeOn(Schedulers.io())
            .flatMap { bookDetail: BookDetail ->
                detail = bookDetail
                val sectionCount = bookDetail.getSections()
                val pageSize = 50
                // the last page of chapters
                val pageNum = sectionCount / pageSize + if (sectionCount % pageSize != 0) 1 else 0
                RemoteApi.observeChapters(256, bookDetail.getId(), pageNum,  bookDetail.getSort(), 0, true)
            }
            .map(object:Function<List<BookChapter>, BookDetail> {
                override fun apply(t: List<BookChapter>): BookDetail {
                    return detail!!
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { bookDetail ->
                    getSectionLiveData().postValue(bookDetail) 
                },
                { 
                    getSectionLiveData().postValue(null)
                }
            )
        disposables.add(subscription)
    }

    override fun reset() {
        onCleared()
    }

    class BookDetailFactory(private val bookId:Long): ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored and the cast is unchecked, so this factory only suits requests
            // for BookDetailViewModel.
            return BookDetailViewModel(bookId) as T
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
