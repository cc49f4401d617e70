package app.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Detail page model: the first load posts to the detail data, a refresh to the refreshed data. A
 * null value means the request failed.
 */
abstract class BaseDetailViewModel<T> : ViewModel() {
    private val detailLiveData = MutableLiveData<T?>()
    private val sectionLiveData = MutableLiveData<T?>()

    fun getDetailLiveData(): MutableLiveData<T?> = detailLiveData

    fun getSectionLiveData(): MutableLiveData<T?> = sectionLiveData

    fun detailData(): LiveData<T?> = detailLiveData

    fun refreshedDetailData(): LiveData<T?> = sectionLiveData

    fun loadData() = loadBookDetail()

    fun refreshData() = loadSectionList()

    fun clear() = reset()

    abstract fun loadBookDetail()

    abstract fun loadSectionList()

    open fun reset() {}
}
