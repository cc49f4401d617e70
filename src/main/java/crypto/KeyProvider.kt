package crypto

/**
 * Gives the key that JsBridge hands over in encoded form. How it is encoded is not known here and
 * is not worked out: nothing is decoded and the answer is always null, so the caller's encryption
 * fails and takes its own error path.
 */
object KeyProvider {
    @JvmStatic
    fun decode(publicKey: String?, encoded: String?): String? = null
}
