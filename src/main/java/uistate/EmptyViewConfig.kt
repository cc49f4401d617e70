/*
 * Base for page-state overlays; UiStateService has a subclass build its view when that state is
 * first shown.
 */
package uistate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 一种页面状态（加载中、空、错误……）的视图
 */
abstract class EmptyViewConfig {
    abstract fun createView(inflater: LayoutInflater, parent: ViewGroup): View
}
