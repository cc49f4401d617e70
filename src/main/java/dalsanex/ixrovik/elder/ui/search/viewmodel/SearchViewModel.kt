/*
 * Reads and removes search history rows on the io scheduler and publishes the rows to
 * searchHistoryList on the main thread. loadSearchHistory copies every row from getAll into a new
 * ArrayList. deleteAllSearchHistory clears the table and then posts an empty list.
 * saveSearchHistory hands its list to the DAO's delete method and posts nothing, so
 * searchHistoryList keeps its old value until the next load or clear.
 */
package dalsanex.ixrovik.elder.ui.search.viewmodel

import androidx.lifecycle.MutableLiveData
import app.db.SearchHistoryDao
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.SearchHistory
import dalsanex.ixrovik.elder.ui.base.BaseDisposableViewModel
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchViewModel : BaseDisposableViewModel() {

    val searchHistoryList = MutableLiveData<List<SearchHistory>>()


    private val searchHistoryDao: SearchHistoryDao by lazy {
        AppDataBaseManager.getDatabase().searchHistoryDao()
    }

    private fun clearAllHistory(emitter: ObservableEmitter<Unit>) {
        searchHistoryDao.clearHistory()
        emitter.onNext(Unit)
        emitter.onComplete()
    }

    /**
     * Removes the given rows through the DAO's delete, then emits once and completes.
     */
    private fun insertHistory(list: List<SearchHistory>, emitter: ObservableEmitter<Unit>) {
        searchHistoryDao.delete(list)
        emitter.onNext(Unit)
        emitter.onComplete()
    }

    private fun queryAllHistory(emitter: ObservableEmitter<List<SearchHistory>>) {
        searchHistoryDao.getAll().let {
            emitter.onNext(it)
            emitter.onComplete()
        }
    }

    fun deleteAllSearchHistory() {
        val ob1 = Observable.create<Unit> {
            clearAllHistory(it)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // The empty list is set only after clearHistory has returned, because this callback runs
        // on the main thread once the io work emits.
        ob1.subscribeWithCallbacks {
            searchHistoryList.value = arrayListOf()
        }
    }

    fun saveSearchHistory(list: List<SearchHistory>) {
        Observable.create<Unit> {
            insertHistory(list, it)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun loadSearchHistory() {
        val ob1 = Observable.create<List<SearchHistory>> {
            queryAllHistory(it)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        ob1.subscribeWithCallbacks({ resultList ->
            searchHistoryList.value = ArrayList<SearchHistory>().also {
                it.addAll(resultList)
            }
        })
    }


}
