/*
 * Kinds of rows in the daily recommend list: group titles and entries.
 */
package dalsanex.ixrovik.elder.ui.recommend.model;

public enum RecommendDailyModelType {
    GroupTitle,     //分组标题
    Entity          //常规条目
}
