package dalsanex.ixrovik.elder.view;

/**
 * Source of a search query.
 */
public enum SearchType {
    // 键盘搜索
    Text,
    // 语音搜索
    Speech;
}
