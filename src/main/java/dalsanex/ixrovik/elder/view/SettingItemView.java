/*
 * A setting row built from the item_setting layout, with an optional icon, title, description,
 * arrow, divider and pressed background, all configured from XML attributes. initAttributes fills
 * the fields first, and initViews then applies them to the inflated children. The public setters
 * update both the stored field and the matching child view.
 */
package dalsanex.ixrovik.elder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.ids.StyleableIds;

import dalsanex.ixrovik.elder.R;

public class SettingItemView extends FrameLayout {

    private int itemHeight;
    private String title;
    private CharSequence desc;
    private int titleColor, descColor, iconRes;
    private boolean arrowVisible;
    private boolean dividerVisible;

    private int pressBackgroundRes;

    /**
     * view的左边图标
     */
    private ImageView iconView;
    /**
     * view的标题和描述
     */
    private TextView nameView, descView;
    /**
     * view的箭头
     */
    private ImageView arrowView;

    /**
     * view的红点
     */
    private ImageView pointView;
    /**
     * new标识
     */
    private ImageView newView;
    private View contentView;
    private float titleSize;
    private float descSize;
    /**
     * 分割线
     */
    private View divider;
    private boolean titleBold;

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The order matters: initViews reads every field that initAttributes sets.
        initAttributes(attrs);
        initViews();
    }

    private void initAttributes(AttributeSet set) {
        // Only the XML attributes and the theme are consulted; defStyleAttr is not passed here.
        TypedArray typedArray = getContext().obtainStyledAttributes(set, StyleableIds.settingItemViewAttrs);
        if (typedArray != null) {
            // Styleable indices used here are 4 height, 6 title, 7 title colour, 8 bold, 1
            // description, 2 description colour, 0 pressed background, 3 title size, 5 icon, 10
            // arrow, 11 divider and 9 description size.
            itemHeight = typedArray.getDimensionPixelSize(4,
                    getContext().getResources().getDimensionPixelSize(R.dimen.setting_item_view_default_height));
            title = typedArray.getString(6);
            titleColor = typedArray.getColor(7, getResources().getColor(R.color.color_333332));
            titleBold = typedArray.getBoolean(8, false);
            desc = typedArray.getString(1);
            descColor = typedArray.getColor(2, getResources().getColor(R.color.color_666666));
            // Without the attribute the row gets the default setting-item press selector.
            pressBackgroundRes = typedArray.getResourceId(0, R.drawable.selector_setting_item_press);
            titleSize = typedArray.getDimension(3, getContext().getResources().getDimension(R.dimen.dimen_18));
            // 0 means no icon; initViews then hides the icon view.
            iconRes = typedArray.getResourceId(5, 0);
            arrowVisible = typedArray.getBoolean(10, true);
            dividerVisible = typedArray.getBoolean(11, false);
            descSize = typedArray.getDimension(9, getContext().getResources().getDimension(R.dimen.dimen_18));
            typedArray.recycle();
        }
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout to this view, so the later lookups
        // search its own children.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_setting, this);
        contentView = itemView.findViewById(R.id.ll_setting_item_content);
        nameView = itemView.findViewById(R.id.tv_setting_item_name);
        iconView = itemView.findViewById(R.id.iv_setting_item_icon);
        pointView = itemView.findViewById(R.id.iv_setting_item_point);
        newView = itemView.findViewById(R.id.iv_setting_item_new);
        descView = itemView.findViewById(R.id.tv_setting_item_desc);
        arrowView = itemView.findViewById(R.id.iv_setting_item_arrow);
        divider = itemView.findViewById(R.id.line);

        nameView.setText(title);
        nameView.setTextColor(titleColor);
        // Fake bold is applied through the paint, so it works with any typeface.
        if (titleBold)
            nameView.getPaint().setFakeBoldText(true);
        this.descView.setText(desc);
        this.arrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
        this.divider.setVisibility(dividerVisible ? VISIBLE : GONE);
        if (iconRes == 0) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            this.iconView.setImageResource(iconRes);
        }
        // The content height is overridden only when the attribute gives a non-default value;
        // otherwise the layout's own height stays.
        if (itemHeight != getContext().getResources().getDimensionPixelOffset(R.dimen.setting_item_view_default_height)) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.height = itemHeight;
            contentView.setLayoutParams(layoutParams);
        }

        // The red dot always starts hidden.
        pointView.setVisibility(GONE);
        // The pressed background goes on the inner container, not on this FrameLayout.
        findViewById(R.id.container_ll).setBackgroundResource(pressBackgroundRes);
    }

    public void setDescText(CharSequence descText) {
        this.desc = descText;
        descView.setText(descText);
    }

    public void setDescTextColor(int color) {
        this.descColor = color;
        descView.setTextColor(descColor);
    }

    public void setDescTextSize(float size) {
        this.titleSize = size;
        // The size is read as dp, not px or sp.
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Visibility is not changed here, so an icon view hidden at creation (iconRes 0) stays hidden
     * after this call.
     */
    public void setIcon(int resId) {
        this.iconRes = resId;
        iconView.setImageResource(iconRes);
    }

    public void setTitle(String title) {
        this.title = title;
        nameView.setText(title);
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        nameView.setTextColor(titleColor);
    }


}
