/*
 * Describes one dialog button and turns it into a TextView for the builder's button row.
 * createButton makes a wrap-width button for the horizontal row, and createFullWidthButton makes a
 * match-width one for the vertical stack. Both buttons share the text, typeface style and color
 * selector. On click, both first dismiss the owning ElderDialog and only then call the listener,
 * so the listener runs after the dialog's dismiss hooks. isSmallScreen decides whether horizontal
 * buttons get a minimum width and side padding.
 */
package dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalsanex.ixrovik.elder.R;

public class ButtonItem {

    private String text;
    /**
     * When true, createButton uses CENTER_VERTICAL, so the text keeps its horizontal start;
     * createFullWidthButton ignores this flag and always centers.
     */
    private boolean centerVertically; // 默认使用 gravity center
    private int textStyle = Typeface.NORMAL; // 默认使用字体风格 Normal
    /**
     * May be null; a click then only dismisses the dialog.
     */
    private ButtonClickListener listener;

    // 按钮事件监听器
    public interface ButtonClickListener {
        void onClick3(ElderDialog dialog);
    }

    public ButtonItem(String text, ButtonClickListener listener) {
        this.text = text;
        this.listener = listener;
    }


    //计算当前屏幕能显示多少dp
    private static int getScreenWidthDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest dp. For example, 640 px at density
        // 2.0 gives 320.5, cut to 320, which counts as a small screen. 642 px gives 321.5, cut to
        // 321, which does not.
        int screenWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density + 0.5f);
        return screenWidthDp;
    }

    // 屏幕宽度不超过 320dp 时视为小屏
    public static boolean isSmallScreen(Context context) {
        return getScreenWidthDp(context) <= 320;
    }

    /**
     * marginLeft is in pixels and becomes the left margin inside a LinearLayout parent; the height
     * is fixed by dimen_36 and the width wraps the text.
     */
    public TextView createButton(final ElderDialog dialog, Context context, int marginLeft) {
        TextView button = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                context.getResources().getDimensionPixelSize(R.dimen.dimen_36));
        params.leftMargin = marginLeft;
        button.setLayoutParams(params);
        // On small screens neither a minimum width nor side padding is applied, so buttons shrink
        // to their text and more of them fit in one row.
        if (!isSmallScreen(context)) {
            button.setMinWidth(context.getResources().getDimensionPixelSize(R.dimen.dimen_75));
        }
        button.setBackgroundResource(0);
        button.setText(text);
        button.setTypeface(Typeface.defaultFromStyle(textStyle)); // 设置字体风格
        button.setGravity(centerVertically ? Gravity.CENTER_VERTICAL : Gravity.CENTER); // 设置 gravity
        button.setTextColor(context.getResources().getColorStateList(R.color.dialog_button_text_color_selector));

        if (!isSmallScreen(context)) {
            // 6 dp is converted with the system's display metrics rather than the context's; at
            // density 2.0 this gives 12 px on each side.
            int leftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, Resources.getSystem().getDisplayMetrics());
            button.setPadding(leftRight, 0, leftRight, 0);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog's dismiss callback and dismiss listener have
                // already run when onClick3 is called.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick3(dialog);
                }
            }
        });

        return button;
    }

    public TextView createFullWidthButton(final ElderDialog dialog, Context context) {
        TextView button = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.dimen_36));
        // These margins are 10 raw pixels above and below, not converted from dp, and they
        // separate stacked buttons from each other.
        params.setMargins(0, 10, 0, 10);
        button.setLayoutParams(params);
        button.setBackgroundResource(0);
        button.setText(text);
        button.setTypeface(Typeface.defaultFromStyle(textStyle)); // 设置字体风格
        button.setGravity(Gravity.CENTER); // 设置 gravity
        button.setTextColor(context.getResources().getColorStateList(R.color.dialog_button_text_color_selector));
        int leftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, Resources.getSystem().getDisplayMetrics());
        button.setPadding(leftRight, 0, leftRight, 0);
        
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick3(dialog);
                }
            }
        });
        return button;
    }
}
