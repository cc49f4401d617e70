package ixrovik.dalsanex.mediasupport;

import dalsanex.ixrovik.elder.R;

/**
 * Resource id used by media playback.
 */
public final class MediaResourceIds {

    public static final int NOTIFICATION_ICON = R.drawable.notification_icon;
}
