/*
 * An edit text that shows a clear icon at its right end only while it has focus and holds text. It
 * registers itself as its own focus and text listener, so both kinds of change update the icon. A
 * tap on the icon area empties the text and then notifies an optional listener.
 */
package dalsanex.ixrovik.elder.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import dalsanex.ixrovik.elder.R;

/**
 * <p>带清理功能的输入框，当获取焦点并且有输入历史时显示清理图标，点击清理图标执行清理操作
 */

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearIcon;
    private boolean hasFocus;
    private OnClickListener clearListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Index 2 is the right compound drawable, so a drawable set in the layout XML becomes the
        // clear icon; only when none is set is the default close icon used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.icon_close_login);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the icon would have zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus is cached because onTextChanged only updates the icon while focused.
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Without focus, typing or programmatic text changes leave the icon as it is.
        if (hasFocus) {
            setClearIconVisible(charSequence.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable is non-null only while the icon is shown, so taps while it is
            // hidden clear nothing.
            if (getCompoundDrawables()[2] != null) {
                // The hit area runs from the start of the icon region (width minus total right
                // padding) to the inner edge of the plain right padding; the vertical position is
                // not checked.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    setText("");
                    if (clearListener != null) {
                        clearListener.onClick(this);
                    }
                }
            }
        }
        // The event is still passed on, so normal cursor and focus handling also runs on an icon
        // tap.
        return super.onTouchEvent(event);
    }


    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The other three compound drawables are re-read and kept; only the right one is swapped.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right,
                getCompoundDrawables()[3]);
    }

    public void setOnClearListener(OnClickListener clearListener) {
        this.clearListener = clearListener;
    }
}
