/*
 * Passes a player controller to the SessionListener read once from PlayerEnv at construction; with
 * no listener, nothing happens.
 */
package app.player;

import app.playerapi.PlayerController;
import app.playerapi.SessionListener;
import app.playerconfig.PlayerEnv;

class SessionNotifier {
    private SessionListener sessionListener;

    public SessionNotifier() {
        this.sessionListener = PlayerEnv.getInstance().getSessionListener();
    }

    public void notifySessionChanged(PlayerController controller) {
        if (sessionListener != null) {
            sessionListener.onSessionChanged(controller);
        }
    }
}
