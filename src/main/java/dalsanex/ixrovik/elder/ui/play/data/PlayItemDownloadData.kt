/*
 * Wraps one integer status; data class equality makes instances with the same status equal.
 */
package dalsanex.ixrovik.elder.ui.play.data

data class PlayItemDownloadData(
    val status: Int
)
