/*
 * Holds the current search request for a search screen and records each searched keyword as a
 * history row. search publishes the keyword with its updateInputText flag through searchInput,
 * then inserts the keyword with the current time on the io scheduler, so observers get the request
 * before the write finishes. loading, keyWordLiveData and count are plain public LiveData fields
 * that callers set.
 */
package dalsanex.ixrovik.elder.ui.search.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.db.SearchHistoryDao
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.SearchHistory
import dalsanex.ixrovik.elder.ui.search.model.SearchInputData
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

class SearchComViewModel : ViewModel() {
    private val mutableSearchInput = MutableLiveData<SearchInputData>()
    val searchInput: LiveData<SearchInputData> = mutableSearchInput

    private val searchHistoryDao: SearchHistoryDao by lazy {
        AppDataBaseManager.getDatabase().searchHistoryDao()
    }

    val keyWordLiveData = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()

    val count = MutableLiveData<Int>()

    private fun saveSearchHistory(text: String) {
        Observable.create<Unit> {
            insertSearchHistory(text, it)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Emits one Unit and completes only after the DAO insert call has returned, so the observable
     * ends with the write.
     */
    private fun insertSearchHistory(text: String, emitter: ObservableEmitter<Unit>) {
        val searchHistory = SearchHistory(
                text,
                System.currentTimeMillis()
        )
        searchHistoryDao.insert(searchHistory)
                .let {
                    emitter.onNext(Unit)
                    emitter.onComplete()
                }
    }

    fun search(keyWord: String, updateInputText: Boolean) {
        mutableSearchInput.value = SearchInputData(keyWord, updateInputText)
        saveSearchHistory(keyWord)
    }

    fun setLoading(loading: Boolean) {
        this.loading.value = loading
    }
}
