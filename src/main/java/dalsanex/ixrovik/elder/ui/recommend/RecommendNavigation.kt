/*
 * Supplies argument-free navigation directions for the recommend_to_daily action through the
 * NavActions companion.
 */
package dalsanex.ixrovik.elder.ui.recommend

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import dalsanex.ixrovik.elder.R

class RecommendNavigation {

    companion object NavActions {
        fun toDailyDirections(): NavDirections {
            return ActionOnlyNavDirections(R.id.recommend_to_daily)
        }
    }
}
