/*
 * Turns each list or error from an RxJava stream into a RefreshData that carries the request's
 * pull and load-more flags, and publishes it to a LiveData. For a list, the HasMore strategy sets
 * hasMore; for an error, hasMore copies isLoadMore.
 */
package app.listing

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import io.reactivex.observers.DisposableObserver

class LiveDataObserver<T>(
    private val liveData: MutableLiveData<RefreshData<List<T>>?>,
    private val isPull: Boolean,
    private val isLoadMore: Boolean,
    private val hasMore: HasMore
) : DisposableObserver<List<T>>() {

    private fun postData(data: RefreshData<List<T>>) {
        // Sets the value directly on the main thread, so observers see it at once; other threads
        // must use postValue, because setting the value directly off the main thread throws.
        if (Thread.currentThread().id == Looper.getMainLooper().thread.id) {
            liveData.value = data
        } else {
            liveData.postValue(data)
        }
    }

    override fun onNext(data: List<T>) {
        // Results that arrive after disposal are dropped and never reach the LiveData.
        if (isDisposed) return
        val resultData = hasMore.hasMore(isPull, isLoadMore, data).let { hasMore ->
            RefreshData(data, isPull, isLoadMore, hasMore, null)
        }
        postData(resultData)
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        if (isDisposed) return
        val resultData = RefreshData<List<T>>(null, isPull = isPull, isLoadMore = isLoadMore, hasMore = isLoadMore, error = e)
        postData(resultData)
    }

}
