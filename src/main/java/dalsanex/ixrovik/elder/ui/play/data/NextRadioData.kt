package dalsanex.ixrovik.elder.ui.play.data

/**
 *  下一个电台数据
 * @property labelTypeId Int
 * @property nextIndex Int
 */
data class NextRadioData(
    val labelTypeId: Int,
    val nextIndex: Int,
)
