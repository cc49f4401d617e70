/*
 * Recommend-list entity row tagged Entity that delegates every BaseEntityModel member to the
 * wrapped EntityModel.
 */
package dalsanex.ixrovik.elder.ui.recommend.model

import dalsanex.ixrovik.elder.model.BaseEntityModel
import dalsanex.ixrovik.elder.model.EntityModel

class RecommendEntityModel(entity: EntityModel) :
    BaseRecommendModel(RecommendModelType.Entity), BaseEntityModel by entity
