/*
 * Carries a search keyword and whether it came from voice input, defaulting to false.
 */
package dalsanex.ixrovik.elder.ui.search.model

data class SearchInputData(
        val keyword: String, // 搜索关键词
        val isFromVoice: Boolean = false, // 是否为语音输入
)
