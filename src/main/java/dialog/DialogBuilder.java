/*
 * Provides a fluent base for building an ElderDialog. Callers chain setters and addButton calls,
 * then build() inflates dialog_view, styles the window, asks the subclass's createView for the
 * body and appends a button row. Each setter returns the builder cast to T, so a subclass declares
 * itself as T to keep chaining typed. Some fields are read again after build, at tap or dismiss
 * time, by listeners that capture the builder, so changing them later still changes that dialog's
 * behavior.
 */
package dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalsanex.ixrovik.elder.R;

import java.util.ArrayList;
import java.util.List;

public abstract class DialogBuilder<T extends DialogBuilder> {
    /**
     * Applied to the dialog only at the end of build(), so later changes have no effect on an
     * already built dialog.
     */
    protected boolean cancelable = true;
    /**
     * Passed to the dialog in build(), and also read live by the root layout's click listener on
     * every tap.
     */
    protected boolean cancelOnTouchOutside = true;
    protected String title;
    // 表示按钮布局是否纵向放置
    protected boolean verticalLayout = false;
    protected Context context;
    protected LayoutInflater inflater;
    private DismissListener dismissListener;
    private DismissCallback dismissCallback;
    /**
     * Only Gravity.BOTTOM is handled specially in build(); any other value, including 0, gives the
     * full-screen window branch.
     */
    private int gravity;

    // 按钮列表
    private List<ButtonItem> buttons = new ArrayList<>();
    // 左侧按钮
    private ButtonItem leadingButton;
    // 表示内容布局是否充满左右屏幕
    private boolean fullWidth = false;

    public DialogBuilder(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // 添加按钮
    public T addButton(int textId, ButtonItem.ButtonClickListener listener) {
        buttons.add(new ButtonItem(context.getString(textId), listener));
        return (T) this;
    }

    // 添加按钮
    public T addButton(String text) {
        // Delegates with a null listener, so this button only dismisses the dialog.
        addButton(text, null);
        return (T) this;
    }

    // 添加按钮
    public T addButton(String text, ButtonItem.ButtonClickListener listener) {
        buttons.add(new ButtonItem(text, listener));
        return (T) this;
    }

    // 创建内容区域
    public abstract View createView(final ElderDialog dialog);

    public ElderDialog build() {
        // The override adds dismissListener after ElderDialog.dismiss. On dismiss, the
        // DismissCallback runs first, then the platform dismissal, then this listener, which is
        // read from the builder at that moment.
        final ElderDialog dialog = new ElderDialog(context) {
            @Override
            public void dismiss() {
                super.dismiss();
                if (dismissListener != null) {
                    dismissListener.dismiss();
                }
            }
        };
        dialog.setDismissCallback(dismissCallback);
        View rootView = inflater.inflate(R.layout.dialog_view, null);
        // 设置内容部分，先添加布局，再创建 contentView
        dialog.addContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 内容布局
        LinearLayout contentLayout = rootView.findViewById(R.id.content_layout);
        if (fullWidth) {
            // The cast requires content_layout's parent in dialog_view to be a FrameLayout;
            // zeroing both margins lets the content span the full width.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            contentLayout.setLayoutParams(layoutParams);
        }

        Window win = dialog.getWindow();
        // getWindow can return null; the views are then still assembled, only without window
        // styling.
        if (win != null) {
            int gravity = this.gravity;
            win.setDimAmount(0.6f);
            // Bottom mode: full width, height of the content, the BottomDialog animation, and
            // resizing when the soft keyboard opens so inputs stay above it.
            if (gravity == Gravity.BOTTOM) {
                win.setGravity(Gravity.BOTTOM); // 内容对齐方式
                win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                win.setWindowAnimations(R.style.BottomDialog_Animation);
                win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                contentLayout.setBackgroundResource(R.drawable.dialog_view_bg_corners10dp);
            } else {
                WindowManager.LayoutParams attributes = win.getAttributes();
                // Otherwise the window fills the whole screen. It gets a transparent status bar
                // that the window draws itself and a white navigation bar, while content_layout
                // with its own background forms the visible card.
                attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                win.setAttributes(attributes);

                contentLayout.setBackgroundResource(R.drawable.dialog_view_bg);
                win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.setStatusBarColor(0);// 状态栏颜色
                win.setNavigationBarColor(0xFFFFFFFF);
            }
        }

        // 点击外层区域时按设置关闭对话框
        final View groupLayout = rootView.findViewById(R.id.fl_group_layout);

        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read on each tap rather than captured at build time.
                if (cancelOnTouchOutside) {
                    dialog.dismiss();
                }
            }
        });

        TextView titleTextView = rootView.findViewById(R.id.dialog_title_tv);
        // A null or empty title hides the title view with GONE, so no blank space is reserved for
        // it.
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        // 内容布局
        LinearLayout contentView = rootView.findViewById(R.id.dialog_content);

        // 内容区域
        View contentInnerView = createView(dialog);
        contentView.addView(contentInnerView);

        // 创建底部按钮
        if (!buttons.isEmpty()) {
            // Without list buttons no row is built at all, even if a leading button is set.
            View bottomLayout = verticalLayout ? buildVerticalButtons(dialog) : buildHorizontalButtons(dialog);
            contentLayout.addView(bottomLayout);
        }

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    // 水平布局底部按钮
    private View buildHorizontalButtons(final ElderDialog dialog) {
        // Row order is the optional leading button at the left edge, then a weight-1 spacer that
        // absorbs free width, then the list buttons pushed to the right in insertion order.
        LinearLayout layout = new LinearLayout(dialog.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                layout.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_52));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = layout.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_15);
        layoutParams.rightMargin = layout.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_8);
        layout.setLayoutParams(layoutParams);

        // 左面的按钮
        if (leadingButton != null) {
            layout.addView(leadingButton.createButton(dialog, context, 0));
        }

        // 使用占位View占用中间空间
        View placeHolder = new View(context);
        // Zero size with weight 1 makes LinearLayout give the spacer all width left after the
        // buttons are measured.
        LinearLayout.LayoutParams phl = new LinearLayout.LayoutParams(0, 0);
        phl.weight = 1; // 占据剩余空间
        placeHolder.setLayoutParams(phl);
        layout.addView(placeHolder);

        // 循环列表添加按钮
        ButtonItem button;
        for (int i = 0; i < buttons.size(); i++) {
            button = buttons.get(i);
            // 第一个按钮不需要改变左边的间距的距离
            int margin = i == 0 ? 0 : layout.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_8);
            layout.addView(button.createButton(dialog, context, margin));
        }

        return layout;
    }

    // 垂直布局底部按钮
    private View buildVerticalButtons(final ElderDialog dialog) {
        // Stacks buttons top to bottom with dimen_8 side and bottom margins; the row's height
        // wraps however many buttons are added.
        final LinearLayout layout = new LinearLayout(dialog.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.leftMargin = layout.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_8);
        layoutParams.rightMargin = layout.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_8);
        layoutParams.bottomMargin = layout.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_8);
        layout.setLayoutParams(layoutParams);

        // 左面的按钮
        if (leadingButton != null) {
            // A leading button, if set, keeps the wrap-width horizontal style and sits above the
            // full-width buttons.
            layout.addView(leadingButton.createButton(dialog, context, 0));
        }

        // 循环列表添加按钮
        ButtonItem button;
        for (int i = 0; i < buttons.size(); i++) {
            button = buttons.get(i);
            int margin = layout.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_8);
            // Full-width buttons always center their text and carry their own 10 px vertical
            // margins.
            TextView textView = button.createFullWidthButton(dialog, context);
            layout.addView(textView);
        }

        return layout;
    }

    /**
     * The listener is looked up when the dialog is dismissed, so replacing it after build changes
     * what that dialog calls.
     */
    public T setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return (T) this;
    }

    // 设置是否触摸外面关闭
    public T setCanceledOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
        return (T) this;
    }

    public T setTitle(int titleId) {
        title = context.getString(titleId);
        return (T) this;
    }

    public T setTitle(String title) {
        this.title = title;
        return (T) this;
    }

    public interface DismissListener {
        void dismiss();
    }
}
