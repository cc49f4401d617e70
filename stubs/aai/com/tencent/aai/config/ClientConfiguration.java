/* Stand-in for the speech SDK (com.tencent.aai, not served on Maven Central): called members only; it recognises nothing itself. */
package com.tencent.aai.config;

public final class ClientConfiguration {
    private static int connectTimeout;
    private static int writeTimeout;

    public static void setAudioRecognizeConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public static void setAudioRecognizeWriteTimeout(int millis) {
        writeTimeout = millis;
    }
}
