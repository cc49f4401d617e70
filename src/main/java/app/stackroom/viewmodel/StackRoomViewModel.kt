/*
 * Loads the stack room list for a refreshable screen. refresh asks RemoteApi for a page, converts
 * it to adapter rows on the main thread and hands them to createPagePager with a page size of 20.
 * The subscription is tracked for disposal.
 */
package app.stackroom.viewmodel

import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.model.StackRoomModel
import dalsanex.ixrovik.elder.model.StackRoomPageModel
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

internal class StackRoomViewModel : BaseRefreshViewModel<StackRoomModel>() {
    private val pageSize = 20

    override fun loadData() {
        /* no-op */
    }

    override fun refresh(isRefresh: Boolean) {
        val observable = RemoteApi.observeStackRoom(isRefresh)
            .observeOn(AndroidSchedulers.mainThread())
            .map { model -> toAdapterList(model) }
            .subscribeWith(createPagePager(isRefresh, false, pageSize))
        addDisposable(observable)
    }

    private fun toAdapterList(pageModel: StackRoomPageModel): List<StackRoomModel> {
        // The !! throws when toAdapterDataList returns null; because it runs inside map, that
        // exception reaches the subscriber as an error.
        return pageModel.toAdapterDataList()!!
    }
}
