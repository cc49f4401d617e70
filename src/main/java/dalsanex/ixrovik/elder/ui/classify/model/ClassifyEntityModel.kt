/*
 * Wraps an EntityModel as a classify list item, delegating BaseEntityModel to it.
 */
package dalsanex.ixrovik.elder.ui.classify.model

import dalsanex.ixrovik.elder.model.BaseEntityModel
import dalsanex.ixrovik.elder.model.EntityModel

class ClassifyEntityModel(entity: EntityModel) : BaseClassListModel, BaseEntityModel by entity {
}
