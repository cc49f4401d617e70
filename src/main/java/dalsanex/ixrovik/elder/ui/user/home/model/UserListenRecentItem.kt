package dalsanex.ixrovik.elder.ui.user.home.model

import dalsanex.ixrovik.elder.model.TagItem

/**
 * One resource of the user's recent listens.
 */
class UserListenRecentItem {
    var entityId: Long = 0
    var entityType: Int = 0
    var cover: String? = null
    var name: String? = null
    var tags: List<TagItem>? = null
    var playPos: Int = 0
    var listpos: Int = 0
    var updateState: Int = 0
}
