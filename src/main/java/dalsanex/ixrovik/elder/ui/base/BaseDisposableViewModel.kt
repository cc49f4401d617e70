/*
 * ViewModel base that gathers RxJava subscriptions in a lazily created CompositeDisposable and
 * disposes them all in onCleared. The two extension helpers subscribe through a wrapper observer
 * that forwards each event, registers the wrapper, and removes it again on completion. The
 * returned value is that wrapper, so disposing it cancels the upstream subscription.
 */
package dalsanex.ixrovik.elder.ui.base

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

/**
 * ViewModel基类，管理RxJava订阅
 */
open class BaseDisposableViewModel : ViewModel() {
    private var disposables: CompositeDisposable? = null

    /**
     * The composite is created on first use and kept after onCleared disposes it; a
     * CompositeDisposable that is already disposed disposes anything added to it at once.
     */
    protected fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    protected fun removeDisposable(disposable: Disposable) {
        // CompositeDisposable.remove also disposes the item it removes.
        disposables?.remove(disposable)
    }

    protected fun <T : Any> Observable<T>.subscribeWithObserver(observer: DisposableObserver<T>): DisposableObserver<T> {
        val wrapObserver = object : DisposableObserver<T>() {
            override fun onNext(value: T) {
                observer.onNext(value)
            }

            override fun onError(e: Throwable) {
                observer.onError(e)
            }

            override fun onComplete() {
                removeDisposable(this)
                observer.onComplete()
            }
        }
        // subscribeWith returns the observer passed to it, so consumed is the wrapper itself
        // rather than the caller's observer.
        val consumed = subscribeWith(wrapObserver)
        addDisposable(wrapObserver)
        return consumed
    }

    protected fun <T : Any> Observable<T>.subscribeWithCallbacks(
        onNext: (T) -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onComplete: () -> Unit = {}
    ): DisposableObserver<T> {
        val wrapObserver = object : DisposableObserver<T>() {
            override fun onNext(value: T) {
                onNext.invoke(value)
            }

            override fun onError(e: Throwable) {
                onError.invoke(e)
            }

            override fun onComplete() {
                removeDisposable(this)
                onComplete.invoke()
            }
        }
        // Same flow as subscribeWithObserver, with lambdas that default to doing nothing in place
        // of a caller-supplied observer.
        val consumed = subscribeWith(wrapObserver)
        addDisposable(wrapObserver)
        return consumed
    }

    override fun onCleared() {
        // 清除订阅
        val current = disposables
        if (current != null && !current.isDisposed) {
            current.dispose()
        }
    }
}
