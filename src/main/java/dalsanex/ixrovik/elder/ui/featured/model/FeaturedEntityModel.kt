/*
 * Wraps an entity as a featured row, delegating every BaseEntityModel member to that entity.
 */
package dalsanex.ixrovik.elder.ui.featured.model

import dalsanex.ixrovik.elder.model.BaseEntityModel
import dalsanex.ixrovik.elder.model.EntityModel

class FeaturedEntityModel(entity: EntityModel) :
    BaseFeaturedModel(FeaturedModelType.Entity),
    BaseEntityModel by entity
