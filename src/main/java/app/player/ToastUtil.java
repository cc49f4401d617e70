/*
 * Shows toasts through CustomToast using a layout inflated from PlayerEnv's resource ids; a
 * message resource id is first turned into text. Without an Application in PlayerEnv, nothing is
 * shown.
 */
package app.player;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.playerconfig.LayoutIds;
import app.playerconfig.PlayerEnv;
import app.playerconfig.ViewIds;
import widget.CustomToast;

class ToastUtil {

    public static void showResToast(int msgId, int duration) {
        Application application = PlayerEnv.getInstance().getApplication();
        if (application != null) {
            String msg = application.getString(msgId);
            showToast(msg, duration);
        }
    }

    public static void showToast(String msg, int duration) {
        Application application = PlayerEnv.getInstance().getApplication();
        if (application != null) {
            // The text goes into the inflated view, and the toast is created with null text and
            // then given that view, so the layout decides how the toast looks.
            View customToastView = LayoutInflater.from(application).inflate(LayoutIds.LAYOUT_TOAST, null);
            TextView text = customToastView.findViewById(ViewIds.TOAST_TEXT);
            text.setText(msg);
            CustomToast toast = CustomToast.makeText(application, null, duration);
            toast.setView(customToastView);
            toast.show();
        }
    }
}
