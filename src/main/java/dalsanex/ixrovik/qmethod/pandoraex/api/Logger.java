/*
 * Logging sink with info, error, debug and warn levels; only warn also takes a Throwable.
 */
package dalsanex.ixrovik.qmethod.pandoraex.api;

/**
 * 打印日志的地方
 */
public interface Logger {

    void info(String tag, String msg);

    void error(String tag, String msg);

    void warn(String tag, String msg, Throwable e);

    void debug(String tag, String msg);
}
