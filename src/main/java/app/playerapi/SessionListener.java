package app.playerapi;

/**
 * Told when a controller (a new player session) is ready.
 */
public interface SessionListener {

    void onSessionChanged(PlayerController controller);
}
