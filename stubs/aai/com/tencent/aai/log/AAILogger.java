/* Stand-in for the speech SDK (com.tencent.aai, not served on Maven Central): called members only; it recognises nothing itself. */
package com.tencent.aai.log;

public final class AAILogger {
    public interface LoggerListener {
        void onLog(String message);
    }

    private static LoggerListener listener;

    public static void setLoggerListener(LoggerListener loggerListener) {
        listener = loggerListener;
    }
}
