package dalsanex.ixrovik.router.exception

/**
 * Thrown when an activity pattern has no bound class.
 */
class ActivityException(pattern: String?) : RuntimeException(pattern)
