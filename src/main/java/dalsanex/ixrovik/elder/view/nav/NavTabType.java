/*
 * Ties each tab constant to the R.id of its navigation view, which getNavId returns.
 */
package dalsanex.ixrovik.elder.view.nav;

import dalsanex.ixrovik.elder.R;

public enum NavTabType {
    STACK_ROOM(R.id.nav_stack_room),
    RECOMMEND(R.id.nav_recommend),
    FEATURED(R.id.nav_featured),
    MY(R.id.nav_my);

    final private int navId;

    NavTabType(int navId) {
        this.navId = navId;
    }

    final public int getNavId() {
        return navId;
    }
}
