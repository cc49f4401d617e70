/*
 * Pairs an integer value with the text shown for it.
 */
package dalsanex.ixrovik.elder.ui.play.model

data class SleepItemModel(
    val value: Int,
    val valueOfText: String
)
