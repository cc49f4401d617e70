/*
 * Holds the process-wide current typeface and text scale and persists both choices in the
 * app_elder_settings preferences under font_path and font_size. Typefaces are loaded from the
 * assets fonts folder and cached in TypefaceCache. FontSizeManager and FontTextViewRepository read
 * and update these static fields.
 */
package dalsanex.ixrovik.core.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;

import app.prefs.SharedPrefs;
import res.ResourceIds;
import app.util.StringUtils;

/**
 * 加载字体，读取和保存字体大小
 */

public class FontUtils {
    public static float fontScale = 1.0f;
    public static Typeface currentTypeface;

    /**
     * A null path gives null. A failed asset load is logged, returns null and is not cached, so
     * the next call tries again.
     */
    private static Typeface loadTypeface(Context context, String path) {
        if (path == null)
            return null;

        // 查找出缓存字体
        Typeface typeface = TypefaceCache.INSTANCE.getTypeface(path);
        if (typeface != null) {
            return typeface;
        }

        // 从 assets 加载字体
        try {
            // File.separator joins the name under the fonts folder, for example fonts/a.ttf on
            // Android.
            typeface = Typeface.createFromAsset(context.getAssets(), getFontPath(path));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 存入缓存
        if (typeface != null) {
            TypefaceCache.INSTANCE.putTypeface(path, typeface);
        }
        return typeface;
    }

    public static Typeface setTypeface(Context context, String path) {
        Typeface typeface;
        // A non-empty path is saved even when its load fails, and in that case currentTypeface
        // becomes null.
        if (!TextUtils.isEmpty(path)) {
            typeface = loadTypeface(context, path);
            SharedPrefs.INSTANCE.putString("app_elder_settings", "font_path", path);
        } else {
            typeface = Typeface.DEFAULT;
            SharedPrefs.INSTANCE.putString("app_elder_settings", "font_path", "");
        }

        currentTypeface = typeface;
        return currentTypeface;
    }

    private static String getFontPath(String fontName) {
        return "fonts" + File.separator + fontName;
    }

    public static int getTypefaceStyle(TextView textView) {
        if (StringUtils.isEmpty("")) {
            return Typeface.NORMAL;
        }

        // A tag of "normal" gives NORMAL; any other value, including a missing tag, gives BOLD.
        Object tag = textView.getTag(ResourceIds.TAG_VIEW_FONT);
        if ("normal".equals(tag)) {
            return Typeface.NORMAL;
        } else {
            return Typeface.BOLD;
        }
    }

    public static float loadFontSize() {
        // Besides returning the saved scale (1 when none is stored), this overwrites fontScale.
        float fontSize = SharedPrefs.INSTANCE.getFloat2("app_elder_settings", "font_size", 1);
        FontUtils.fontScale = fontSize;
        return FontUtils.fontScale;
    }

    public static Typeface getDefaultTypeface(Context context) {
        // The path is a local constant, so no saved font_path affects the result.
        String fontPath = "";
        return TextUtils.isEmpty(fontPath) ? Typeface.DEFAULT : loadTypeface(context, fontPath);
    }

    public static void saveFontSize(float fontSize) {
        FontUtils.fontScale = fontSize;
        SharedPrefs.INSTANCE.putFloat("app_elder_settings", "font_size", fontSize);
    }
}
