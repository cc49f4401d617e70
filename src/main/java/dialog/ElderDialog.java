/*
 * A Dialog subclass that runs an optional DismissCallback before each dismissal, plus two builders
 * that frame their views through DialogBuilder.build. MessageBuilder shows a text message.
 * MenuBuilder shows a clickable list that dismisses the dialog before reporting the chosen item. A
 * static selectedText is shared by every dialog and builder in the process and holds whichever
 * title or menu text was recorded last.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import dalsanex.ixrovik.elder.R;

import java.util.Arrays;

public class ElderDialog extends Dialog {

    private DismissCallback dismissCallback;
    private boolean showing;
    // 记录最近设置的标题或菜单文本
    private static String selectedText;

    public ElderDialog(@NonNull Context context) {
        // Uses R.style.DialogStyle as the default theme.
        this(context, R.style.DialogStyle);
    }

    public ElderDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    static void setSelectedText(String text) {
        selectedText = text;
    }

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    @Override
    public void dismiss() {
        // The callback runs before the platform dismissal, and it runs again on every repeated
        // dismiss call, since no showing check is made.
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
    }

    public static class MessageBuilder extends DialogBuilder<MessageBuilder> {
        private String message;

        public MessageBuilder(Context context) {
            super(context);
        }

        @Override
        public View createView(ElderDialog dialog) {
            // The cast requires dialog_message's root to be a TextView; a null message leaves the
            // text empty.
            TextView textView = (TextView) inflater.inflate(R.layout.dialog_message, null);
            textView.setText(message);
            return textView;
        }

        public MessageBuilder setMessage(int messageId) {
            message = context.getString(messageId);
            return this;
        }

        public MessageBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Records the resolved title text in selectedText before delegating, which the inherited
         * setTitle does not do.
         */
        public MessageBuilder setTitle3(int titleId) {
            ElderDialog.setSelectedText(context.getString(titleId));
            return super.setTitle(titleId);
        }

        public MessageBuilder setTitle2(String title) {
            ElderDialog.setSelectedText(title);
            return super.setTitle(title);
        }
    }

    public static class MenuBuilder extends DialogBuilder<MenuBuilder> {
        private String[] items;
        private AdapterView.OnItemClickListener itemClickListener;
        // 列表最大高度，大于 0 且列表超出时生效
        private int maxHeight;

        public MenuBuilder(Context context) {
            super(context);
        }

        @Override
        public View createView(ElderDialog dialog) {
            ListView listView = (ListView) inflater.inflate(R.layout.dialog_menu_list, null);
            // Each string becomes one row laid out by dialog_list_item.
            listView.setAdapter(new ArrayAdapter<>(context, R.layout.dialog_list_item, items));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                }
            });
            // Estimates the list height as one dimen_57 row per item. For example, with rows of
            // 100 px and 4 items, height2 is 400, so a maxHeight of 300 fixes the list at 300 px
            // and it scrolls. A maxHeight of 0 leaves it unbounded.
            int height2 = context.getResources().getDimensionPixelSize(R.dimen.dimen_57) * items.length;
            if (maxHeight > 0 && height2 > maxHeight) {
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                // Inflating with a null parent leaves the view without layout params, so one is
                // created before the height is set.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.height = maxHeight;
                listView.setLayoutParams(layoutParams);
            }
            return listView;
        }

        public MenuBuilder setItems(String[] items) {
            this.items = items;
            // Stores the Arrays.toString form of the items, so {"A", "B"} becomes "[A, B]" and a
            // null array becomes "null".
            ElderDialog.setSelectedText(Arrays.toString(items));
            return this;
        }

        public MenuBuilder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }
    }
}
