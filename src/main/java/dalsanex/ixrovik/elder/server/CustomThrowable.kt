package dalsanex.ixrovik.elder.server

/**
 * A failed server answer: the envelope's status and msg.
 */
class CustomThrowable(val status: Int, val msg: String?) : Throwable(msg)
