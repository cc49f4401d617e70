package dalsanex.ixrovik.elder.ui.user.home.model

import dalsanex.ixrovik.elder.model.TagItem

/**
 * One collected resource of the user's favourites list.
 */
class UserCollectItem {
    var entityType: Int = 0
    var entityId: Long = 0
    var name: String? = null
    var cover: String? = null
    var tags: List<TagItem>? = null
}
