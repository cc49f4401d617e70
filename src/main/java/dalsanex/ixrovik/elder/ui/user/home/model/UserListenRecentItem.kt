package dalsanex.ixrovik.elder.ui.user.home.model

import dalsanex.ixrovik.elder.model.ResourceItem
import dalsanex.ixrovik.elder.utils.TimeFormatUtil

/**
 * One resource of the user's recent listens.
 */
class UserListenRecentItem : ResourceItem() {
    var playPos: Int = 0
    var listpos: Int = 0
    var updateState: Int = 0

    /** Where the listen stopped in its chapter (playPos is in seconds). */
    val playTime: String
        get() = "听到 " + TimeFormatUtil.formatDuration(playPos.toLong())

    fun hasUpdate(): Boolean = updateState == 1
}
