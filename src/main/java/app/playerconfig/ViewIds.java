/*
 * Public constant for the view id R.id.message, named as the toast text.
 */
package app.playerconfig;

import dalsanex.ixrovik.elder.R;

public final class ViewIds {
    public static final int TOAST_TEXT = R.id.message;
}
