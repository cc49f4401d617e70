/*
 * Pairs an image URL with a vibrant color int and a luminance value.
 */
package dalsanex.ixrovik.elder.ui.play.data

data class CoverColorData(
    val imageUrl:String,
    val vibrantColor:Int,
    val luminance:Double
)
