/*
 * Builds navigation directions out of the featured screen. Each one is a fixed action id with no
 * arguments, leading to either the rank screen or the VIP classify screen.
 */
package dalsanex.ixrovik.elder.ui.featured

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import dalsanex.ixrovik.elder.R

class FeaturedDirections {
    companion object {
        fun toRankDirections(): NavDirections =
            ActionOnlyNavDirections(R.id.action_featured_to_rank)

        fun toVipClassifyDirections(): NavDirections =
            ActionOnlyNavDirections(R.id.action_featured_to_vip_classify)
    }
}
