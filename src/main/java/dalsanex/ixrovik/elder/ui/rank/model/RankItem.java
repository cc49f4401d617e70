package dalsanex.ixrovik.elder.ui.rank.model;

import dalsanex.ixrovik.elder.model.ResourceItem;

/**
 * 榜单实体项
 */
public final class RankItem extends ResourceItem {

}
