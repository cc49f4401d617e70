/*
 * Immutable entity record implementing BaseEntityModel; most fields have defaults (state 1,
 * numbers 0, text null), but recReason and shortRecReason must be passed, possibly as null.
 */
package dalsanex.ixrovik.elder.model

data class EntityModel(override val entityType: Int = 0,
                       override val entityId: Long = 0L,
                       override val cover: String? = null,
                       override val name: String? = null,
                       override val play: Long = 0L,
                       override val desc: String? = null,
                       override val state: Int = 1,
                       override val tags: List<TagItem?>? = null,
                       override val recReason: String?,
                       override val shortRecReason:String?): BaseEntityModel
