/*
 * Picks the random source for newRandom: PlatformRandom when the Android SDK level, read by
 * reflection, is at least 24 or cannot be found, otherwise the superclass's choice.
 */
package util.random;

import app.compat.throwable.ThrowableSuppressor;

import kotlin.random.Random;

import ixrovik.dalsanex.randomsource.PlatformRandom;

/**
 * Platform implementations that use the platform random source on API 24+.
 */
public class RandomCompat extends ThrowableSuppressor {

    // Reads the Android SDK level reflectively; null when it is unavailable or not positive.
    private static final class SdkVersionHolder {
        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();
        /**
         * Set once when the holder class is first initialized, so the reflection runs at most once
         * per process.
         */
        public static final Integer sdkInt;

        static {
            Integer sdkINT;
            try {
                Class<?> buildClass = Class.forName("android.os.Build$VERSION");
                Object value = buildClass.getField("SDK_INT").get(null);

                sdkINT = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable throwable) {
                sdkINT = null;
            }
            // Zero, negative or non-Integer values are treated like a failed lookup and stored as
            // null.
            sdkInt = sdkINT != null && sdkINT > 0 ? sdkINT : null;
        }
    }

    private boolean isSdkAtLeast(int level) {
        Integer sdkInt = SdkVersionHolder.sdkInt;
        // An unknown level passes every check, e.g. when android.os.Build is absent.
        return sdkInt == null || sdkInt >= level;
    }

    @Override
    public Random newRandom() {
        if (isSdkAtLeast(24)) {
            return new PlatformRandom();
        }
        return super.newRandom();
    }
}
