package dalsanex.ixrovik.elder.ui.user.vip.model

/** Order attach sent with a VIP order (JSON): the suit's activity ids and types. */
class AttachInfo(val activityIds: List<Long>, val activityTypes: List<Int>)
