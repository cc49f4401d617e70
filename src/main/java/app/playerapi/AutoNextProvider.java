/*
 * Answers the switch that PlayerEnv.isAutoNextEnabled reads when a provider is set.
 */
package app.playerapi;

public interface AutoNextProvider {

    boolean isAutoNext();
}
