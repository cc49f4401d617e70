/*
 * Shows a prompt asking whether playback may use the mobile network, rebuilt each time the
 * activity resumes unless it is already showing. "Allow today" and "allow always" store the choice
 * in AppSettings and ask the shared PlayerController, when one exists, to change play state to 1.
 * Cancel, and any dismissal of the dialog, finish the activity. Open and close animations are
 * turned off.
 */
package dalsanex.ixrovik.elder.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dalsanex.ixrovik.elder.R;
import dalsanex.ixrovik.elder.ui.BaseActivity;
import dalsanex.ixrovik.elder.utils.AppSettings;

import java.util.Calendar;

import dialog.ButtonItem;
import dialog.DialogBuilder;
import dialog.ElderDialog;
import app.playerconfig.PlayerHolder;
import app.playerapi.PlayerController;

public class WIfITipsActivity extends BaseActivity {
    /**
     * Kept so onResume can skip building a second dialog and onDestroy can dismiss it.
     */
    private ElderDialog dialog;

    /**
     * Starting an activity from a non-Activity context such as a Service or Application needs
     * FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, WIfITipsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public String getTrackId() {
        return null;
    }

    /**
     * Passing 0, 0 removes the exit animation; onCreate does the same for the enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
    }

    /**
     * Dismissing here keeps the dialog from outliving the activity's window when the activity is
     * destroyed while it is showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        showNetTipsDialog();
    }

    /**
     * The isShowing guard stops a second dialog from stacking when onResume fires again while one
     * is visible.
     */
    private void showNetTipsDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = ((ElderDialog.MessageBuilder) new ElderDialog.MessageBuilder(this)
                .setTitle3(R.string.listen_dialog_download_net_title)
                .setMessage(R.string.listen_dialog_listen_net_message)
                .addButton(R.string.listen_dialog_listen_net_confirm, new ButtonItem.ButtonClickListener() {
                    @Override
                    public void onClick3(ElderDialog dialog) {
                        // 记录今天允许使用移动网络播放
                        AppSettings.INSTANCE.putLong("setting_play_click_allow_today_time", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

                        setNetNoticeChoice(false);

                        PlayerController controller = PlayerHolder.getInstance().getController();
                        if (null != controller) {
                            controller.changePlayState(1);
                        }
                    }
                })
                .addButton(R.string.listen_dialog_listen_net_confirm_allway, new ButtonItem.ButtonClickListener() {
                    @Override
                    public void onClick3(ElderDialog dialog) {
                        allowAlways();
                    }
                })
                .addButton(R.string.listen_dialog_listen_net_cancel, new ButtonItem.ButtonClickListener() {
                    @Override
                    public void onClick3(ElderDialog dialog) {
                        finish();
                    }
                })
                .setOnDismissListener(new DialogBuilder.DismissListener() {
                    @Override
                    public void dismiss() {
                        finish();
                    }
                }))
                .build();

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Package-level entry that records either a per-day choice (false) or a permanent one (true).
     */
    static void setNetNoticeChoice(boolean allowAll) {
        // 设置仅今天允许 还是 一直允许
        saveNetNoticeChoice(allowAll);
    }

    /**
     * Can be called without the dialog; unlike the cancel button, it does not finish the activity
     * itself.
     */
    public static void allowAlways() {
        saveNetNoticeChoice(true);
        // 不再提示移动网络播放
        AppSettings.INSTANCE.putBoolean("setting_play_net_notice", false);

        PlayerController controller = PlayerHolder.getInstance().getController();
        if (null != controller) {
            controller.changePlayState(1);
        }
    }

    /**
     * Writes two complementary flags, so exactly one is true: true sets the all-allow flag and
     * clears the today flag, and false does the reverse.
     */
    private static void saveNetNoticeChoice(boolean choice) {
        AppSettings appSettings = AppSettings.INSTANCE;
        appSettings.putBoolean("setting_play_notice_cur_or_all_allow", choice);
        appSettings.putBoolean("setting_play_notice_cur_or_allow_today", !choice);
    }
}
