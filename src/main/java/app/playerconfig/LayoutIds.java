/*
 * Exposes the toast layout's resource id as a public constant.
 */
package app.playerconfig;

import dalsanex.ixrovik.elder.R;

public final class LayoutIds {
    public static final int LAYOUT_TOAST = R.layout.toast_tips_layout;
}
