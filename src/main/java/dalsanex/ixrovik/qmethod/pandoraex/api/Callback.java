/*
 * Single-method listener interface whose implementors receive a CallbackEvent through onEvent.
 */
package dalsanex.ixrovik.qmethod.pandoraex.api;

public interface Callback {

    void onEvent(CallbackEvent event);
}
