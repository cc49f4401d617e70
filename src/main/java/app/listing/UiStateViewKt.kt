package app.listing

import android.view.View
import uistate.LoadingViewConfig
import uistate.UiStateService
import uistate.ViewConfig
import ui.state.EmptyStateView
import ui.state.ErrorStateView
import ui.state.NetErrorStateView

fun View.createUiStateManager(
    loadingSate: ViewConfig = LoadingViewConfig(android.R.color.transparent),
    emptyState: ViewConfig = EmptyStateView(),
    errorState: ViewConfig = ErrorStateView(),
    netErrorState: ViewConfig = NetErrorStateView(),
    map: Map<String, ViewConfig>? = null,
    createRetry: (() -> Unit)? = null
): UiStateManager {
    // Retry is wired only into the built-in error view types. Other ViewConfig implementations
    // passed in are left untouched.
    createRetry?.let { retry ->
        if (errorState is ErrorStateView) {
            errorState.setRetryAction(retry)
        }
        if (netErrorState is NetErrorStateView) {
            netErrorState.setRetryAction(retry)
        }
    }
    val uiService = UiStateService.Builder()
        .add(UiStateManager.SERVICE_LOADING_KEY, loadingSate)
        .add(UiStateManager.SERVICE_EMPTY_KEY, emptyState)
        .add(UiStateManager.SERVICE_ERROR_KEY, errorState)
        .add(UiStateManager.SERVICE_NET_ERROR_KEY, netErrorState)

    // Extra states are registered after the four defaults, under their own keys, so showState can
    // reach them by name.
    if (!map.isNullOrEmpty()) {
        map.forEach {
            uiService.add(it.key, it.value)
        }
    }

    // The service is attached to this view before the manager wraps it.
    return UiStateManager(uiService.build().apply { attach(this@createUiStateManager) })
}
