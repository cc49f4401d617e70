package dalsanex.ixrovik.elder.ui.user.home.model

import dalsanex.ixrovik.elder.model.ResourceItem

/**
 * One collected resource of the user's favourites list.
 */
class UserCollectItem : ResourceItem()
