package dalsanex.ixrovik.elder.ui.featured.model;

/**
 * Row kinds for the featured list: module, normal entry and title.
 */
public enum FeaturedModelType {
    Module,         //模块
    Entity,         //正常
    EntityTitle     //标题
}
