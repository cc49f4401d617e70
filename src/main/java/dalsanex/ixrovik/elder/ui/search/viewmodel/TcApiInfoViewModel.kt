/*
 * Fetches the TcApiInfo from RemoteApi on the io scheduler and delivers it to tcApiInfo on the
 * main thread. The subscription is handed to addDisposable from the base class as soon as it
 * starts. A failed request sets tcApiInfo to null in place of any earlier value.
 */
package dalsanex.ixrovik.elder.ui.search.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.ui.base.BaseDisposableViewModel
import dalsanex.ixrovik.elder.ui.search.model.TcApiInfo
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TcApiInfoViewModel : BaseDisposableViewModel() {
    private val mutableTcApiInfo = MutableLiveData<TcApiInfo>()
    val tcApiInfo: LiveData<TcApiInfo> = mutableTcApiInfo

    fun loadTcApiInfo() {
        RemoteApi.observeTcApi()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<TcApiInfo> {
                    override fun onNext(value: TcApiInfo) {
                        mutableTcApiInfo.value = value
                    }
                    // Completion leaves the last delivered value in place.
                    override fun onComplete() {
                    }
                    override fun onError(e: Throwable) {
                        mutableTcApiInfo.value = null
                    }
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }
                })
    }
}
