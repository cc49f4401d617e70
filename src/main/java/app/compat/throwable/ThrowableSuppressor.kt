package app.compat.throwable

import app.compat.a_2

internal open class ThrowableSuppressor : a_2() {

    // Also true when the SDK version is unknown
    private fun isSdkAtLeast(versionCode: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        return sdkInt == null || sdkInt >= versionCode
    }

    /**
     * addSuppressed exists only from API 19; below that, or never when the version is unknown, the
     * superclass handles it.
     */
    override fun a(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.a(cause, exception)
        }
    }

    // Build.VERSION.SDK_INT read by reflection; null when missing or not positive
    private object SdkVersion {
        val sdkInt: Int? =
            try {
                // Read by reflection so this also runs where the Android class is absent.
                val buildVersionClass = Class.forName("android.os.Build${'$'}VERSION")
                (buildVersionClass.getField("SDK_INT").get(null) as? Int)
            } catch (e: Throwable) {
                null
            }?.takeIf { it > 0 }
    }
}
