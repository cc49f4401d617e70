/*
 * Abstraction for running a Runnable after a delay given in milliseconds.
 */
package dalsanex.ixrovik.qmethod.pandoraex.api;

public interface DelayedExecutor {

    void postDelayed(Runnable run, long delayMillis);

}
