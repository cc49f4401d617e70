/*
 * Singleton used to change the text scale at runtime and to load the saved font settings into
 * FontUtils.
 */
package dalsanex.ixrovik.core.font;

import android.graphics.Typeface;

import base.AppContext;

public class FontSizeManager {
    private static final FontSizeManager instance = new FontSizeManager();

    public static FontSizeManager getInstance() {
        return instance;
    }

    public void setFontScale(float fontScale) {
        // 更新已设置字体样式的 TextView 文字和样式
        Typeface currentTypeface = FontUtils.setTypeface(AppContext.getContext(), "");
        FontUtils.saveFontSize(fontScale);
        FontTextViewRepository.getInstance().updateAll(currentTypeface, fontScale);
    }

    public void load() {
        FontUtils.currentTypeface = FontUtils.getDefaultTypeface(AppContext.getContext());
        FontUtils.fontScale = FontUtils.loadFontSize();
    }
}
