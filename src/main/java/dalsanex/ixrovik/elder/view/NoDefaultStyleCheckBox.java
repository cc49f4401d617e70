/*
 * A check box that repositions its left compound drawable before each draw, keeping it at the
 * top-left or centring it together with the label when gravity is exactly CENTER.
 */
package dalsanex.ixrovik.elder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * 去掉默认的样式
 */
public class NoDefaultStyleCheckBox extends AppCompatCheckBox {

    public NoDefaultStyleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultStyleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            int left = 0;
            // Equality matches only the combined CENTER value; any other gravity leaves the
            // drawable at x = 0. With width 200, a 40 px drawable and 60 px of text, left = (200 -
            // 40 - 60) / 2 = 50.
            if (getGravity() == Gravity.CENTER) {
                left = (int) (getWidth()
                        - drawable.getIntrinsicWidth()
                        - getPaint().measureText(getText().toString())) / 2;
            }
            // The top is always 0, so the drawable sits at the top edge and is not vertically
            // centred.
            drawable.setBounds(left,
                    0,
                    left + drawable.getIntrinsicWidth(),
                    0 + drawable.getIntrinsicHeight());
        }
        super.onDraw(canvas);
    }
}
