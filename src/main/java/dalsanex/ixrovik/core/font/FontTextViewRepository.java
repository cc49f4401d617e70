/*
 * Keeps two static maps from a prefix key to weakly held TextViews: one for views whose text size
 * follows the global scale, one for views whose typeface follows the current font. Adding a view
 * records its unscaled pixel size and applies the current setting at once. updateAll later
 * reapplies the scale and typeface to every live entry, and remove drops a prefix from both maps.
 */
package dalsanex.ixrovik.core.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import base.AppContext;

public class FontTextViewRepository {

    private static final Map<String, List<TextViewInfo>> textSizeViews = new HashMap<>();
    private static final Map<String, List<TextViewInfo>> typefaceViews = new HashMap<>();
    private static FontTextViewRepository instance;

    public static FontTextViewRepository getInstance() {
        if (instance == null) {
            synchronized (FontTextViewRepository.class) {
                if (instance == null) {
                    instance = new FontTextViewRepository();
                }
            }
        }
        return instance;
    }

    public void addTextSizeView(String prefix, TextView textView) {
        if (textSizeViews.containsKey(prefix)) {
            // The stored size is the pixel size before scaling, so updateAll scales from that
            // original value and repeated scale changes do not compound.
            textSizeViews.get(prefix).add(new TextViewInfo(textView, textView.getTextSize()));
        } else {
            List<TextViewInfo> views = new ArrayList<>();
            views.add(new TextViewInfo(textView, textView.getTextSize()));
            textSizeViews.put(prefix, views);
        }

        // 直接更新
        int dp = toDp(AppContext.getContext(), textView.getTextSize() * FontUtils.loadFontSize());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public void addTypefaceView(String prefix, TextView textView) {
        if (typefaceViews.containsKey(prefix)) {
            typefaceViews.get(prefix).add(new TextViewInfo(textView, textView.getTextSize()));
        } else {
            List<TextViewInfo> views = new ArrayList<>();
            views.add(new TextViewInfo(textView, textView.getTextSize()));
            typefaceViews.put(prefix, views);
        }

        // The style comes from the tag that FontLayoutFactory set on the view.
        textView.setTypeface(FontUtils.currentTypeface, FontUtils.getTypefaceStyle(textView));
    }

    /**
     * fontDensity is the scale factor. Entries whose views were collected are skipped but stay in
     * the lists until remove(prefix).
     */
    public void updateAll(Typeface typeface, float fontDensity) {
        for (String key : textSizeViews.keySet()) {
            Iterator<TextViewInfo> infoIterator = textSizeViews.get(key).iterator();
            while (infoIterator.hasNext()) {
                TextViewInfo textViewInfo = infoIterator.next();
                int dp = toDp(AppContext.getContext(), textViewInfo.size * fontDensity);
                textViewInfo.setTextSize(dp);
            }
        }

        for (String key : typefaceViews.keySet()) {
            Iterator<TextViewInfo> infoIterator = typefaceViews.get(key).iterator();
            while (infoIterator.hasNext()) {
                TextViewInfo textViewInfo = infoIterator.next();
                TextView textView = textViewInfo.getTextView();
                if (textView != null) {
                    textView.setTypeface(typeface, FontUtils.getTypefaceStyle(textView));
                }
            }
        }
    }

    /**
     * Rounds half up for non-negative input, and the int result drops fractional dp, so sizes
     * change in whole-dp steps.
     */
    public int toDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public void remove(String prefix) {
        textSizeViews.remove(prefix);
        typefaceViews.remove(prefix);
    }

    /**
     * size is in pixels while setTextSize takes dp, so callers convert first. The weak reference
     * lets a listed view still be collected.
     */
    static class TextViewInfo implements Serializable {
        private final WeakReference<TextView> wTextView;
        float size;

        public TextViewInfo(TextView textView, float size) {
            this.wTextView = new WeakReference<>(textView);
            this.size = size;
        }

        public TextView getTextView() {
            return this.wTextView.get();
        }

        /**
         * The value is read as dp. This does nothing once the view has been collected.
         */
        public void setTextSize(float dp) {
            TextView textView = getTextView();
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
            }
        }

    }
}
