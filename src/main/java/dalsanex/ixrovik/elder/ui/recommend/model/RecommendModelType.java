package dalsanex.ixrovik.elder.ui.recommend.model;

/**
 * Same constants as FeaturedModelType, but a separate type.
 */
public enum RecommendModelType {
    Module,         //模块
    Entity,         //常规
    EntityTitle     //标题条目
}
