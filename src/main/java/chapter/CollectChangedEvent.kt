package chapter

/**
 * Posted on EventBus after a collect or cancel succeeds.
 */
class CollectChangedEvent
