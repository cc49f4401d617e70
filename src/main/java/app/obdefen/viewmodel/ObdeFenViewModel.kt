package app.obdefen.viewmodel

import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.model.ObdeFenModel
import dalsanex.ixrovik.elder.model.ObdeFenPageModel
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

internal class ObdeFenViewModel : BaseRefreshViewModel<ObdeFenModel>() {
    private val pageSize = 20

    /**
     * Does nothing; data arrives only through refresh.
     */
    override fun loadData() {
        /* no-op */
    }

    /**
     * isRefresh goes to both the request and the pager.
     */
    override fun refresh(isRefresh: Boolean) {
        val observable = RemoteApi.observeObdeFen(isRefresh)
            .observeOn(AndroidSchedulers.mainThread())
            .map { model -> toAdapterList(model) }
            .subscribeWith(createPagePager(isRefresh, false, pageSize))
        // Registered so the subscription can be disposed with the view model.
        addDisposable(observable)
    }

    private fun toAdapterList(pageModel: ObdeFenPageModel): List<ObdeFenModel> {
        return pageModel.toAdapterDataList()!!
    }
}
