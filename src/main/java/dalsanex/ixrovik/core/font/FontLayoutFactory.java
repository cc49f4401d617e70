/*
 * Hooks into LayoutInflater. Each view is created through the AppCompatDelegate or by class name.
 * Then, driven by three XML attributes, TextViews are tagged with a style string and registered in
 * FontTextViewRepository under this factory's prefix. Registration applies the saved scale and the
 * current typeface at once, and later changes reach the same views through FontSizeManager.
 */
package dalsanex.ixrovik.core.font;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import res.ResourceIds;

/**
 * 通过自定义属性 fontEnabled、fontSizeEnabled 和 fontStyle 改变 TextView 的字体和字体大小
 *
 * 字体大小调节原理
 * 1. 通过 FontTextViewRepository 添加需要设置的 TextView 视图，添加的时候计算好大小
 * 2. FontSizeManager 设置字体大小系数，调用 FontTextViewRepository 重新计算设置的样式
 */
public class FontLayoutFactory implements LayoutInflater.Factory2 {
    /**
     * Group key for every view this factory registers; FontTextViewRepository.remove with the same
     * value drops the whole group.
     */
    private final String prefix;
    private final AppCompatDelegate delegate;
    LayoutInflater inflater;

    public FontLayoutFactory(LayoutInflater inflater, String prefix, AppCompatDelegate delegate) {
        this.inflater = inflater;
        this.prefix = prefix;
        this.delegate = delegate;
    }

    /**
     * Walks the tree depth first and handles only TextView descendants that are not ViewGroups,
     * never the root itself; a root that is null or not a ViewGroup is left alone.
     */
    public void applyFont(boolean enabled, boolean fontSizeEnabled, View view, String style) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View childView = ((ViewGroup) view).getChildAt(i);
                if (childView instanceof ViewGroup) {
                    applyFont(enabled, fontSizeEnabled, ((ViewGroup) view).getChildAt(i), style);
                } else if (childView instanceof TextView) {
                    ((TextView) childView).setTag(ResourceIds.TAG_VIEW_FONT, style);
                    // Size registration rescales the view at once from its current pixel size.
                    if (fontSizeEnabled) {
                        FontTextViewRepository.getInstance().addTextSizeView(prefix, (TextView) childView);
                    }

                    // 加载字体样式，更新 TextView 的字体
                    if (enabled) {
                        FontTextViewRepository.getInstance().addTypefaceView(prefix, (TextView) childView);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        // When the attributes are absent, font switching is off, size scaling is on and the style
        // is null.
        boolean enabled = attrs.getAttributeBooleanValue("http://schemas.android.com/android/font", "fontEnabled", false);
        boolean fontSizeEnabled = attrs.getAttributeBooleanValue("http://schemas.android.com/android/font", "fontSizeEnabled", true);
        String style = attrs.getAttributeValue("http://schemas.android.com/android/font", "fontStyle");

        name.contains("SimplePagerTitleView");
        // Framework short names (no dot) and androidx names go to the AppCompat delegate, which
        // can substitute its own widget classes or return null; a null view makes applyFont do
        // nothing.
        if (name.contains("androidx") || -1 == name.lastIndexOf(".")) {
            view = delegate.createView(parent, name, context, attrs);
            applyFont(enabled, fontSizeEnabled, view, style);
        } else {
            try {
                // With a null prefix the name must be a full class name; a failure is logged and
                // leaves view null, so the parent's children are processed instead.
                view = inflater.createView(name, null, attrs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (view == null) {
                    applyFont(enabled, fontSizeEnabled, parent, style);
                } else {
                    applyFont(enabled, fontSizeEnabled, view, style);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // applyFont only reaches children, so a view that is itself a TextView is tagged and
        // registered here.
        if (view instanceof TextView) {
            // 设置字体样式
            ((TextView) view).setTag(ResourceIds.TAG_VIEW_FONT, style);
            if (fontSizeEnabled) {
                FontTextViewRepository.getInstance().addTextSizeView(prefix, (TextView) view);
            }

            // 加载字体样式，更新 TextView 的字体
            if (enabled) {
                FontTextViewRepository.getInstance().addTypefaceView(prefix, (TextView) view);
            }
        }

        // A null result lets LayoutInflater fall back to its own view creation.
        return view;
    }

    /**
     * This variant has no parent: it reads no attributes and registers nothing, and a class that
     * cannot be found yields null after logging.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        try {
            return inflater.createView(name, null, attrs);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
