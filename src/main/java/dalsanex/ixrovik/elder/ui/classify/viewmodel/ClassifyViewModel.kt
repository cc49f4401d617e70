/*
 * Fetches the stack-room page from RemoteApi and publishes its label types as RefreshData through
 * labelTypesLiveData. loadLabelTypes keeps only types with vipBookCount above zero when
 * isVipChannel is true, and maps a null list to empty. Results and errors are posted on the main
 * thread; an error posts RefreshData with null data and the error.
 */
package dalsanex.ixrovik.elder.ui.classify.viewmodel

import androidx.lifecycle.MutableLiveData
import dalsanex.ixrovik.elder.model.ResourceLabelType
import dalsanex.ixrovik.elder.model.StackRoomPageModel
import dalsanex.ixrovik.elder.ui.base.BaseDisposableViewModel
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import app.elder.account2.RemoteApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ClassifyViewModel : BaseDisposableViewModel() {

    private val labelTypes = MutableLiveData<RefreshData<List<ResourceLabelType>>>()
    /**
     * Exposes the same MutableLiveData instance, so holders of this property can also set values.
     */
    val labelTypesLiveData: MutableLiveData<RefreshData<List<ResourceLabelType>>> = labelTypes

    /**
     * 标签
     */
    fun loadLabelTypes(isVipChannel: Boolean = false) {

        RemoteApi.observeStackRoom(false)
            .observeOn(Schedulers.io())
            .map { pageModel: StackRoomPageModel ->
                if (!isVipChannel) {
                    pageModel.labelTypeList
                } else {
                    // Example: types with vipBookCount 0 and 3 leave only the second; a null
                    // labelTypeList becomes an empty list.
                    pageModel.labelTypeList?.filter { it.vipBookCount > 0 }
                } ?: emptyList()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWithCallbacks(onNext = {
                labelTypes.value = RefreshData(data = it)
            }, onError = { error ->
                labelTypes.value = RefreshData(data = null, error = error)
            })
    }
}
