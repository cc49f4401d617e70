package dalsanex.ixrovik.elder.model

import java.io.Serializable

/**
 * A shared read-only view of a listed entity. It is Serializable, so implementations must keep
 * their fields serializable.
 */
interface BaseEntityModel : Serializable {
    val entityId: Long

    val name: String?

    val state: Int

    val desc: String?

    val tags: List<TagItem?>?

    val cover: String?

    val entityType: Int

    val recReason: String?

    val shortRecReason: String?

    val play: Long
}
