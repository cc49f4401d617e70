package chapter

/**
 * EventBus message: the recent-listen marks changed, so the MY tab's dot is worked out again.
 */
class MessageEvent
