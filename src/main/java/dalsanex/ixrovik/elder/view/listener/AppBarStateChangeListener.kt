/*
 * Turns the raw AppBarLayout offset into three states: EXPANDED, COLLAPSED and IDLE.
 * onStateChanged is called only when a state is entered, not on every offset change. The last
 * state is kept in currentState, which starts at IDLE, so an offset of zero at the start reports
 * EXPANDED once.
 */
package dalsanex.ixrovik.elder.view.listener

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    private var currentState = State.IDLE

    enum class State {
        EXPANDED, COLLAPSED, IDLE
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        currentState = if (offset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(
                    appBarLayout,
                    State.EXPANDED, offset
                )
            }
            State.EXPANDED
        } else if (abs(offset) >= appBarLayout.totalScrollRange) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(
                    appBarLayout,
                    State.COLLAPSED, offset
                )
            }
            State.COLLAPSED
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(
                    appBarLayout,
                    State.IDLE, offset
                )
            }
            State.IDLE
        }
    }

    abstract fun onStateChanged(
        appBarLayout: AppBarLayout?,
        state: State?,
        offset: Int
    )
}
