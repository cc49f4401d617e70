/*
 * Daily-list entity row tagged Entity that forwards every BaseEntityModel member to the wrapped
 * EntityModel.
 */
package dalsanex.ixrovik.elder.ui.recommend.model

import dalsanex.ixrovik.elder.model.BaseEntityModel
import dalsanex.ixrovik.elder.model.EntityModel

class RecommendDailyEntityModel(entity: EntityModel) :
    BaseRecommendDailyModel(RecommendDailyModelType.Entity), BaseEntityModel by entity
