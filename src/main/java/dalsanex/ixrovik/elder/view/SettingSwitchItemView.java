/*
 * A setting row with a title, an optional description and divider, and either a switch or an arrow
 * at its right end. The constructor reads the XML attributes into fields and then calls initView,
 * which inflates the layout and applies them. The checked state, its listener and the enabled
 * state are all handed through to the SwitchButton.
 */
package dalsanex.ixrovik.elder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.ids.StyleableIds;

import dalsanex.ixrovik.elder.R;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * 设置项(带右边开关)
 */
public class SettingSwitchItemView extends FrameLayout {
    private SwitchButton switchButton;
    private TextView titleView, descView;
    private boolean showSwitch;
    private ImageView arrowView;
    private String title, desc;
    private float textSize;
    private boolean showDivider;
    private View itemView;

    public SettingSwitchItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingSwitchItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes must be read before initView, which depends on these fields.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.settingSwitchItemViewAttrs);
        if (typedArray != null) {
            title = typedArray.getString(3);
            desc = typedArray.getString(0);
            textSize = typedArray.getDimension(4, getContext().getResources().getDimension(R.dimen.dimen_18));
            // Styleable indices used here are 3 title, 0 description, 4 text size, 2 switch toggle
            // (true by default) and 1 divider.
            showSwitch = typedArray.getBoolean(2, true);
            showDivider = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_switch_button_setting, this);
        arrowView = rootView.findViewById(R.id.arrow_iv);
        View line = rootView.findViewById(R.id.line);
        titleView = rootView.findViewById(R.id.title_tv);
        itemView = rootView.findViewById(R.id.itemView);
        descView = rootView.findViewById(R.id.desc_tv);
        switchButton = rootView.findViewById(R.id.switch_iv);

        titleView.setText(title);
        // An empty or missing description hides its text view.
        if (TextUtils.isEmpty(this.desc)) {
            descView.setVisibility(GONE);
        } else {
            descView.setText(this.desc);
            descView.setVisibility(VISIBLE);
        }
        line.setVisibility(showDivider ? VISIBLE : GONE);

        // Exactly one of the switch and the arrow is visible.
        if (showSwitch) {
            switchButton.setVisibility(VISIBLE);
            arrowView.setVisibility(GONE);
        } else {
            switchButton.setVisibility(GONE);
            arrowView.setVisibility(VISIBLE);
        }
    }

    public void setChecked(boolean isChecked) {
        switchButton.setChecked(isChecked);

    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }

    /**
     * Only the text changes; a description view hidden at creation stays hidden.
     */
    public void setDescText(String descTxt) {
        this.descView.setText(descTxt);
    }

    /**
     * View.setEnabled does not pass the state down to children, so the inner row and the switch
     * are disabled explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        itemView.setEnabled(enabled);
        switchButton.setEnabled(enabled);
    }

    public void setTitleText(String txt) {
        this.titleView.setText(txt);
    }
}
