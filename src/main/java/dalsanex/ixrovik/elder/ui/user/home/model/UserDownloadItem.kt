package dalsanex.ixrovik.elder.ui.user.home.model

import dalsanex.ixrovik.elder.model.ResourceItem

/**
 * One downloaded resource of the My tab, with the number of its completed chapters.
 */
class UserDownloadItem : ResourceItem() {
    var downloadCount: Int = 0
}
