/*
 * A title bar widget that reads its configuration from XML attributes into fields in the
 * constructor, inflates view_titlebar into itself, and applies that configuration in initViews. A
 * left click runs leftClickIvListener if it is set, else leftClickListener, else finishes the host
 * Activity. The second left icon runs its own listener or finishes, and the right area only runs
 * its listener. Listeners are read when the click happens, so they can be set any time after
 * construction. The public setters change the inflated views directly and leave the attribute
 * fields untouched.
 */
package dalsanex.ixrovik.elder.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.ids.StyleableIds;

import dalsanex.ixrovik.elder.R;

import app.util.StringUtils;
import app.util.ImageUtils;

import dalsanex.ixrovik.elder.utils.ThrottledClickListener;

public class TitleBarView extends FrameLayout {

    private View titleBarRootView;
    private TextView titleTv;
    private ImageView leftIv;
    private ImageView leftSecondIv;
    private View bottomLineView;
    private TextView leftTv;
    private TextView rightTv;
    private ImageView rightIv;
    /**
     * Checked before leftClickListener on every left click, so when both are set only this one
     * runs.
     */
    private OnLeftClickListener leftClickIvListener;
    private OnLeftClickListener leftClickListener;
    private OnLeftSecondIvClickListener leftSecondIvClickListener;
    private OnRightClickListener rightClickListener;

    /**
     * These hold attribute values only until initViews copies them into the views; setters such as
     * setRightText update the views, not these fields.
     */
    private String title, rightText, leftText, leftContentDescription,  rightContentDescription;
    private boolean hideLeftIv, hideRightIv, hideBottomLine;
    private int leftIvResId, rightIvResId;
    private int backgroundColorResId;

    /**
     * Used for XML inflation; passes 0, so the superclass applies no default style attribute.
     */
    public TitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is not passed here, so only the superclass sees it.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.titleBarAttrs);
        if (typedArray != null) {
            // Every index below is a position in StyleableIds.titleBarAttrs and must be kept in
            // step with that array's order.
            title = typedArray.getString(9);
            leftIvResId = typedArray.getResourceId(2,
                    R.drawable.icon_back_nevbar);
            leftContentDescription = typedArray.getString(3);
            // A missing or empty description falls back to a string resource, so the left click
            // area always gets a content description; the right side does the same below.
            if (StringUtils.isEmpty(leftContentDescription)) {
                leftContentDescription = context.getString(R.string.tba_tips_back);
            }
            rightIvResId = typedArray.getResourceId(5,
                    R.drawable.icon_search_navbar);
            rightContentDescription = typedArray.getString(6);
            if (StringUtils.isEmpty(rightContentDescription)) {
                rightContentDescription = context.getString(R.string.tba_tips_search);
            }
            hideLeftIv = typedArray.getBoolean(1, false);
            // The defaults differ: with no attributes set, the left icon shows and the right icon
            // is hidden.
            hideRightIv = typedArray.getBoolean(7, true);
            hideBottomLine = typedArray.getBoolean(0, false);
            rightText = typedArray.getString(8);
            leftText = typedArray.getString(4);
            backgroundColorResId = typedArray.getResourceId(10, R.color.color_ffffff);
            // All reads happen before recycle, since a recycled TypedArray must not be read again.
            typedArray.recycle();
        }
        // Must run after the attribute fields are filled, because it pushes them into the freshly
        // inflated views.
        initViews();

    }

    private void initViews() {
        // A zero id, which is left when typedArray was null and no field was read, falls back to
        // white so getColor gets a real resource.
        if (backgroundColorResId <= 0) backgroundColorResId = R.color.color_ffffff;
        setBackgroundColor(getResources().getColor(backgroundColorResId));
        // Inflating with this view as root attaches view_titlebar as children and returns this
        // view, so the lookups below search the inflated children.
        titleBarRootView = LayoutInflater.from(getContext()).inflate(R.layout.view_titlebar, this);
        titleTv = titleBarRootView.findViewById(R.id.title_tv);
        leftIv = titleBarRootView.findViewById(R.id.left_iv);
        // The left and right layouts, not the icons, receive the click listeners and content
        // descriptions.
        View leftLayout = titleBarRootView.findViewById(R.id.left_click);
        leftSecondIv = titleBarRootView.findViewById(R.id.left_second_iv);
        View rightLayout = titleBarRootView.findViewById(R.id.right_layout);
        rightIv = titleBarRootView.findViewById(R.id.right_iv);
        rightTv = titleBarRootView.findViewById(R.id.right_tv);
        leftTv = titleBarRootView.findViewById(R.id.left_tv);
        bottomLineView = titleBarRootView.findViewById(R.id.view_bottom_line);

        titleTv.setText(title);
        leftIv.setVisibility(hideLeftIv ? View.GONE : View.VISIBLE);
        leftIv.setImageResource(leftIvResId);
        leftLayout.setContentDescription(leftContentDescription);
        rightIv.setImageResource(rightIvResId);
        rightIv.setVisibility(hideRightIv ? View.GONE : View.VISIBLE);
        rightLayout.setContentDescription(rightContentDescription);
        bottomLineView.setVisibility(hideBottomLine ? View.GONE : View.VISIBLE);

        // The fallback finish casts the context to Activity, so this view needs an Activity
        // context whenever neither left listener is set.
        leftLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if(leftClickIvListener != null) {
                    leftClickIvListener.onClick();
                } else if (leftClickListener != null) {
                    leftClickListener.onClick();
                } else {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // With no right listener, a click on the right area does nothing.
        rightLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if(rightClickListener != null) {
                    rightClickListener.onClick();
                }
            }
        });

        // Its visibility is not set here, so it keeps whatever view_titlebar gives it until
        // setLeftSecondIconIvVisibility is called; with no listener, a click finishes the Activity
        // like the left area does.
        leftSecondIv.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (leftSecondIvClickListener != null) {
                    leftSecondIvClickListener.onClick();
                } else {
                    ((Activity) getContext()).finish();
                }
            }
        });


        // The left and right texts are shown only when non-empty, the same rule setRightText
        // applies later, so an empty string hides them rather than blanking them.
        if (TextUtils.isEmpty(rightText)) {
            rightTv.setVisibility(GONE);
        } else {
            rightTv.setText(rightText);
            rightTv.setVisibility(VISIBLE);
        }


        if (TextUtils.isEmpty(leftText)) {
            leftTv.setVisibility(GONE);
        } else {
            leftTv.setText(leftText);
            leftTv.setVisibility(VISIBLE);
        }


    }

    /**
     * Takes a color value, whereas the XML attribute takes a color resource id that initViews
     * resolves.
     */
    public void setBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setBottomLineVisibility(int visibility) {
        bottomLineView.setVisibility(visibility);
    }

    /**
     * Takes priority over setLeftClickListener; passing null lets the other listener, or the
     * default finish, take over again.
     */
    public void setLeftClickIVListener(OnLeftClickListener onLeftClickIVListener) {
        this.leftClickIvListener = onLeftClickIVListener;
    }

    public void setLeftClickListener(OnLeftClickListener onLeftClickListener) {
        leftClickListener = onLeftClickListener;
    }

    public void setLeftIV(int resId) {
        leftIv.setImageResource(resId);
    }

    public void setLeftIconVisibility(int visibility) {
        leftIv.setVisibility(visibility);
    }

    public void setLeftSecondIconIvVisibility(int visibility) {
        leftSecondIv.setVisibility(visibility);
    }

    public void setLeftSecondIvClickListener(OnLeftSecondIvClickListener onLeftSecondIvClickListener) {
        this.leftSecondIvClickListener = onLeftSecondIvClickListener;
    }

    public void setLeftTextVisibility(int visibility) {
        leftTv.setVisibility(visibility);
    }

    public void setRightClickListener(OnRightClickListener onRightClickListener) {
        this.rightClickListener = onRightClickListener;
    }

    public void setRightIV(int resId) {
        rightIv.setImageResource(resId);
    }

    public void setRightIconBitmap(Bitmap bitmap) {
        ImageUtils.setBitmap(rightIv, bitmap);
    }

    public void setRightIconColorFilter(int color) {
        rightIv.setColorFilter(color);
    }

    public void setRightIconVisibility(int visibility) {
        rightIv.setVisibility(visibility);
    }

    public void setRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            rightTv.setVisibility(GONE);
        } else {
            rightTv.setText(text);
            rightTv.setVisibility(VISIBLE);
        }
    }

    public void setRightTextColor(int color) {
        rightTv.setTextColor(color);
    }

    /**
     * A null or empty title is ignored, keeping the previous text and visibility; a non-empty
     * title also makes the title visible again after setTitleVisibility hid it.
     */
    public void setTitle(String titleContent) {
        if (!TextUtils.isEmpty(titleContent)) {
            titleTv.setText(titleContent);
            titleTv.setVisibility(VISIBLE);
        }
    }

    public void setTitleColor(int color) {
        titleTv.setTextColor(color);
    }

    public void setTitleVisibility(int visibility) {
        titleTv.setVisibility(visibility);
    }

    public interface OnLeftClickListener {
        void onClick();
    }

    public interface OnLeftSecondIvClickListener {
        void onClick();
    }

    public interface OnRightClickListener {
        void onClick();
    }

}
