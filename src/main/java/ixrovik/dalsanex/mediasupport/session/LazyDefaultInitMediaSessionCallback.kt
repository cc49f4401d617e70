/*
 * Returns a new DefaultInitMediaSessionCallback on each call, for code that builds the default
 * initializer on demand.
 */
package ixrovik.dalsanex.mediasupport.session

/**
 * 提供用于延迟初始化的默认MediaSession回调函数。
 */
internal object LazyDefaultInitMediaSessionCallback : () -> DefaultInitMediaSessionCallback {

    override fun invoke(): DefaultInitMediaSessionCallback {
        return DefaultInitMediaSessionCallback()
    }
}
