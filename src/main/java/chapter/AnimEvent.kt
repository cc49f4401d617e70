package chapter

/**
 * Animation event the detail page subscribes to; nothing posts it.
 */
class AnimEvent
