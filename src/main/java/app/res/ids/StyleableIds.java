package app.res.ids;

import dalsanex.ixrovik.elder.R;

/**
 * Attribute arrays of the app's own views, in the index order their readers use.
 */
public final class StyleableIds {

    public static final int[] circleProgressBarAttrs = R.styleable.CircleProgressBar;

    public static final int[] titleBarAttrs = R.styleable.TitleBarView;

    public static final int[] homeTitleAttrs = R.styleable.HomeTitleView;

    public static final int[] settingItemViewAttrs = R.styleable.SettingItemView;

    public static final int[] settingSwitchItemViewAttrs = R.styleable.SettingSwitchItemView;
}
