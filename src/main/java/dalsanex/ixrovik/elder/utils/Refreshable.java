/*
 * Single-method contract letting callers trigger a refresh on any implementer.
 */
package dalsanex.ixrovik.elder.utils;

/**
 * 支持刷新操作的接口。
 */
public interface Refreshable {
    void refresh();
}
