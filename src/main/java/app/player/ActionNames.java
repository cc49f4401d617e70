/*
 * Holds the broadcast action strings for media controls and UI updates, each built by putting
 * PlayerEnv's package prefix in front of a fixed suffix.
 */
package app.player;

import app.playerconfig.PlayerEnv;

public interface ActionNames {
    /**
     * Interface constants are computed once, when the interface is first initialized, so PlayerEnv
     * must already hold its package prefix by then; a later change is not reflected.
     */
    String actionUpdateUi = PlayerEnv.getInstance().getPackagePrefix() + ".action.media.UPDATE_UI";
    String actionUpdateFavorite = PlayerEnv.getInstance().getPackagePrefix() + ".action.UPDATE_FAVORITE";
    String actionPause = PlayerEnv.getInstance().getPackagePrefix() + ".action.media.PAUSE";
    String actionPrevious = PlayerEnv.getInstance().getPackagePrefix() + ".action.media.PREVIOUS";
    String actionNext = PlayerEnv.getInstance().getPackagePrefix() + ".action.media.NEXT";
    String actionFavorites = PlayerEnv.getInstance().getPackagePrefix() + ".action.media.FAVORITES";
    String actionClose = PlayerEnv.getInstance().getPackagePrefix() + ".action.media.CLOSE";
    String actionQuickBack = PlayerEnv.getInstance().getPackagePrefix() + ".action.media.QUICK_BACK";
    String actionQuickGo = PlayerEnv.getInstance().getPackagePrefix() + ".action.media.QUICK_GO";
}
