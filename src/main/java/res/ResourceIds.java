/*
 * A holder that cannot be instantiated, exposing resource ids as plain constants.
 */
package res;

import dalsanex.ixrovik.elder.R;

public final class ResourceIds {
    private ResourceIds() {
    }

    /** TextView 上保存字体样式的 tag */
    public static final int TAG_VIEW_FONT = R.id.tag_view_font;
}
