package dalsanex.ixrovik.qmethod.pandoraex.api;

/**
 * 标记接口
 */
public interface Marker {
}
