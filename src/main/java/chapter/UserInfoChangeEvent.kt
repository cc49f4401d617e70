package chapter

/**
 * Posted on EventBus after the user's profile changed; carries nothing.
 */
class UserInfoChangeEvent
