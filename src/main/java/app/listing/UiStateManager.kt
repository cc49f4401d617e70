/*
 * Maps RefreshData results onto named overlay states of a UiStateService and records which state
 * is showing. handleResult is the entry point: a failed load-more only shows a toast, and any
 * other result goes through checkRefreshResult, which clears the overlay first. showState ignores
 * names that the service has not registered.
 */
package app.listing

import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.NetworkUtils
import uistate.UiStateService

class UiStateManager(val uiStateService: UiStateService) {

    private var netErrorText: String = "手机网络异常，请检查后重试"
    private var loadErrorText: String = "获取数据失败，请稍后下拉页面刷新重试"
    /**
     * Holds the state name last shown, or null after clearState or reset.
     */
    var currentState: String? = null
        private set

    /**
     * Returns false after showing a toast; the text depends on whether the device is connected to
     * a network.
     */
    private fun checkLoadMoreError(data: RefreshData<out List<*>>): Boolean {
        if (data.error != null) {
            val netError = !NetworkUtils.isNetworkConnected(MainApplication.getApplication())
            MessageToast.showMessage(
                MainApplication.getApplication(),
                if (netError) netErrorText else loadErrorText
            )
            return false
        }
        return true
    }

    /**
     * A failed pull-refresh only shows a toast and leaves the content visible. Any other failure
     * shows the net-error state when offline and the service-error state otherwise. A null or
     * empty totalData shows the empty state.
     */
    private fun checkRefreshResult(data: RefreshData<out List<*>>): Boolean {
        clearState()
        if (data.error != null) {
            val netError = !NetworkUtils.isNetworkConnected(MainApplication.getApplication())
            if (data.isPull) {
                MessageToast.showMessage(
                    MainApplication.getApplication(),
                    if (netError) netErrorText else loadErrorText
                )
            } else {
                showState(if (netError) SERVICE_NET_ERROR_KEY else SERVICE_ERROR_KEY)
            }
            return false
        }

        val resultList = data.totalData
        if (resultList.isNullOrEmpty()) {
            showState(SERVICE_EMPTY_KEY)
            return false
        }
        return true
    }

    /**
     * A load-more that succeeded still passes through checkRefreshResult, so onSuccess runs only
     * if its totalData is non-empty. Returns true only when the result passes both checks.
     */
    fun <T> handleResult(
        data: RefreshData<out List<T>>,
        onSuccess: ((RefreshData<out List<T>>) -> Unit)? = null
    ): Boolean {
        if (data.isLoadMore && !checkLoadMoreError(data)) {
            return false
        }
        if (!checkRefreshResult(data)) {
            return false
        }
        if (onSuccess != null){
            onSuccess.invoke(data)
        }
        return true
    }


    fun reset(){
        uiStateService.reset()
        currentState = null
    }

    fun clearState() {
        uiStateService.clear()
        currentState = null
    }

    fun showErrorState(){
        showState(if (NetworkUtils.isNetworkConnected(MainApplication.getApplication())) SERVICE_ERROR_KEY else SERVICE_NET_ERROR_KEY)
    }

    fun showLoading() {
        showState(SERVICE_LOADING_KEY)
    }

    /**
     * Unregistered names are ignored, and currentState keeps its previous value.
     */
    fun showState(stateName: String) {
        if (uiStateService.getState(stateName) != null) {
            uiStateService.show(stateName)
            currentState = stateName
        }
    }


    companion object {
        const val SERVICE_LOADING_KEY = "loading"
        const val SERVICE_EMPTY_KEY = "empty"
        const val SERVICE_ERROR_KEY = "error"
        const val SERVICE_NET_ERROR_KEY = "net_error"
    }
}
