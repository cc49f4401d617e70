/*
 * Mini-player state for the nav bar: per-mille progress or -1, the cover, and the status.
 */
package dalsanex.ixrovik.elder.ui.home.data

import dalsanex.ixrovik.elder.view.nav.NavPlayStatus

data class NavPlayData(
    val playProgress: Int = 0,
    val playCover: String? = null,
    val playStatus: NavPlayStatus = NavPlayStatus.Stop,
)
