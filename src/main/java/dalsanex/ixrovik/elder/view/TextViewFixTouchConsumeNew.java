/*
 * A text view that consumes a touch only when the touch lands on a ClickableSpan, so touches
 * elsewhere fall through to the parent. It works with the nested LinkTouchMovementMethod, which
 * sets linkClicked while super.onTouchEvent runs. After each layout it can also cut text longer
 * than three lines and append "...", once enabled through setNeedResert.
 */
package dalsanex.ixrovik.elder.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import dalsanex.ixrovik.elder.R;

/**
 * 继承TextView，修正链接点击时的触摸事件消费
 */

public class TextViewFixTouchConsumeNew extends AppCompatTextView {
    // 本次触摸是否点中了ClickableSpan
    boolean linkClicked;
    // 是否只在点中链接时消费touch事件
    boolean consumeLinkTouch = true;

    /**
     * Turns on the three-line truncation done in ellipsize.
     */
    boolean needResetEllipsis = false;

    @Override
    public boolean hasFocusable() {
        // Always false, so containers treat this view as having no focusable content.
        return false;
    }

    /**
     * 构造函数
     */
    public TextViewFixTouchConsumeNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsumeNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events return false without reaching super, so the movement method never sees them.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        // The flag is reset before super so it reflects only this event; the link movement method
        // sets it during super.onTouchEvent.
        linkClicked = false;
        boolean ret = super.onTouchEvent(event);
        // With consumeLinkTouch set, a tap off any link returns false and the parent can handle
        // it.
        return consumeLinkTouch ? linkClicked : ret;
    }

    /**
     * 处理省略号
     */
    private void ellipsize() {
        Layout layout = getLayout();
        // Runs only with truncation on, more than three lines, a ready layout and spannable text,
        // so span styling survives the cut.
        if (needResetEllipsis && !TextUtils.isEmpty(getText()) && getLineCount() > 3 && null != layout && getText() instanceof Spannable) {
            // Line index 2 is the third line; text is kept up to its end.
            int lineStart = layout.getLineStart(2);
            int end = layout.getLineEnd(2);
            String lastStr = getText().subSequence(lineStart, end).toString();
            // If the third line plus "..." is wider than the limit, three characters are dropped
            // to make room; otherwise a trailing newline is removed so "..." stays on that line.
            if (measureTextWidth(lastStr) + measureTextWidth("...") > getTextMaxWidth()) {
                end = end - 3;
            } else if (lastStr.endsWith("\n")) {
                end = end - 1;
            }

            // The text is rewritten only when something beyond the cut point remains.
            if (end < getText().length()) {
                try {
                    // Any failure while cutting, casting or setting the text is caught and
                    // printed, and the text is left unchanged.
                    Spannable subOrigin = (Spannable) getText().subSequence(0, end);

                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
                    spannableBuilder.append(subOrigin);
                    spannableBuilder.append("...");

                    setText(spannableBuilder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ellipsize();
    }

    /**
     * 计算一行文本占用的宽度
     *
     * @param content 文字内容
     */
    private int measureTextWidth(String content) {
        return (int) getPaint().measureText(content);
    }

    /**
     * 获取文本最大可用宽度
     */
    private int getTextMaxWidth() {
        // The limit is the screen width minus twice dimen_10, not this view's own width.
        return getContext().getResources().getDisplayMetrics().widthPixels - getContext().getResources().getDimensionPixelSize(R.dimen.dimen_10) * 2;
    }

    /**
     * TextView 点击移动  处理跳转
     */
    public static class LinkTouchMovementMethod extends LinkMovementMethod {
        /**
         * Created on the first obtain() and shared by every widget; creation is not synchronized.
         */
        static LinkTouchMovementMethod sInstance;

        public static LinkTouchMovementMethod obtain() {
            if (sInstance == null) {
                sInstance = new LinkTouchMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            try {
                int action = event.getAction();
                // Only DOWN and UP are hit-tested against spans.
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Touch coordinates are moved into layout space by removing the padding and
                    // adding the scroll offset.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                    // With no span under the touch, scrolling is left to Touch and false is
                    // returned, so linkClicked stays false.
                    if (links.length == 0) {
                        Touch.onTouchEvent(widget, buffer, event);
                        return false;
                    }
                    // The click fires only on UP; DOWN still returns true so the gesture continues
                    // on to its UP.
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    }
                    // This flag makes the owning view's onTouchEvent report the touch as consumed.
                    if (widget instanceof TextViewFixTouchConsumeNew) {
                        ((TextViewFixTouchConsumeNew) widget).linkClicked = true;
                    }
                    return true;
                }
            } catch (Exception e) {
            }

            // Other actions, and any exception while hit-testing, fall back to plain Touch
            // handling.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }


    /**
     * The flag takes effect on the next layout pass.
     */
    public void setNeedResert(boolean needResert) {
        this.needResetEllipsis = needResert;
    }
}
