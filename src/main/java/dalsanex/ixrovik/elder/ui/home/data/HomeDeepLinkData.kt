/*
 * Carries a resolved launch target: publish type, nav tab, and an optional action id and
 * arguments.
 */
package dalsanex.ixrovik.elder.ui.home.data

import android.os.Bundle
import dalsanex.ixrovik.elder.view.nav.NavTabType

data class HomeDeepLinkData(
    val publishType: Int,
    val tabType: NavTabType,
    val navDirectionsActionId: Int? = null,
    val arguments: Bundle? = null,
    val deepLinkUri: String? = null,
)
