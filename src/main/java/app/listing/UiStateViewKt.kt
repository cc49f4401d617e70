/*
 * Builds a UiStateService with loading, empty, error and network-error states, plus any custom
 * states, attaches it to this view and wraps it in a UiStateManager. The keys come from
 * UiStateManager's constants, so its showState calls find these configs.
 */
package app.listing

import android.view.View
import uistate.ColorEmptyViewConfig
import uistate.EmptyViewConfig
import uistate.UiStateService
import ui.state.EmptyStateView
import ui.state.ErrorStateView
import ui.state.NetErrorStateView

fun View.createUiStateManager(
    loadingSate: EmptyViewConfig = ColorEmptyViewConfig(android.R.color.transparent),
    emptyState: EmptyViewConfig = EmptyStateView(),
    errorState: EmptyViewConfig = ErrorStateView(),
    netErrorState: EmptyViewConfig = NetErrorStateView(),
    customStates: Map<String, EmptyViewConfig>? = null,
    onRetry: (() -> Unit)? = null
): UiStateManager {
    // The retry callback is passed only to configs that are an ErrorStateView or a
    // NetErrorStateView; other config types never receive it.
    onRetry?.let { retry ->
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

    // Each custom state is registered under its map key, so showState can display it by that name.
    if (!customStates.isNullOrEmpty()) {
        customStates.forEach {
            uiService.add(it.key, it.value)
        }
    }

    // attach binds the built service to this view before the manager receives it.
    return UiStateManager(uiService.build().apply { attach(this@createUiStateManager) })
}
