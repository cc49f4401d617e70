/*
 * Asks to show or hide the dot on one nav tab.
 */
package dalsanex.ixrovik.elder.ui.home.data

import dalsanex.ixrovik.elder.view.nav.NavTabType

data class NavDotData(val type: NavTabType, val isShow: Boolean)
