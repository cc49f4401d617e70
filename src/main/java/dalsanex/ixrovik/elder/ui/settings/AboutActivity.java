/*
 * About screen that shows the current app version and routes taps on eight views to one handler.
 * Depending on the view, a tap runs the interactive update check, opens this app's store page, or
 * opens one of six help or agreement pages in WebViewActivity with a localized title. onCreate
 * must register this activity as the listener on every view that onClick handles. A view added to
 * the layout needs both a registration there and a branch in onClick.
 */
package dalsanex.ixrovik.elder.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dalsanex.ixrovik.elder.R;
import dalsanex.ixrovik.elder.ui.BaseActivity;
import dalsanex.ixrovik.elder.ui.web.WebViewActivity;

import config.AppInfo;
import app.elder.user.WebUrls;
import app.upgrade.AppUpgrade;

/**
 * <p>关于情况界面
 */
public final class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Overrides the base activity's hook with a fixed identifier for this screen.
     */
    @Override
    public String getTrackId() {
        return "DN9";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);

        TextView textView = (TextView) findViewById(R.id.app_current_version);
        textView.setText(getString(R.string.setting_about_current_version, AppInfo.getVersionName()));
        findViewById(R.id.checkVersionView).setOnClickListener(this);
        findViewById(R.id.supportAppView).setOnClickListener(this);
        findViewById(R.id.user_agreement_tv).setOnClickListener(this);
        findViewById(R.id.privacy_agreement_tv).setOnClickListener(this);
        findViewById(R.id.permission_agreement_tv).setOnClickListener(this);
        findViewById(R.id.sdk_list_tv).setOnClickListener(this);
        findViewById(R.id.share_list_tv).setOnClickListener(this);
        findViewById(R.id.pay_agreement_tv).setOnClickListener(this);
    }

    /**
     * Puts the URL into the intent's data and the title under the "title" extra, so every page
     * opened this way uses the same two keys.
     */
    private final void openWebPage(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Integer viewId;
        String title;
        String url;
        // A null view leaves viewId null. The null test before each comparison avoids unboxing
        // null, so such a call falls through every branch and returns.
        if (v != null) {
            viewId = v.getId();
        } else {
            viewId = null;
        }
        // Each level tests one id and nests the remaining tests in its if-part, so at most one
        // branch runs. For example, a tap on privacy_agreement_tv gets past the first three tests,
        // takes the else of the fourth, and reaches openWebPage with getPrivacyUrl. Only the six
        // web-page branches reach openWebPage; the store and update branches do their own work.
        if (viewId == null || viewId != R.id.checkVersionView) {
            if (viewId == null || viewId != R.id.supportAppView) {
                if (viewId == null || viewId != R.id.user_agreement_tv) {
                    if (viewId == null || viewId != R.id.privacy_agreement_tv) {
                        if (viewId == null || viewId != R.id.permission_agreement_tv) {
                            if (viewId == null || viewId != R.id.sdk_list_tv) {
                                if (viewId == null || viewId != R.id.share_list_tv) {
                                    if (viewId == null || viewId != R.id.pay_agreement_tv) {
                                        // Any id not wired up in onCreate ends here without
                                        // action.
                                        return;
                                    }
                                    title = getString(R.string.setting_about_pay_agreement);
                                    url = WebUrls.INSTANCE.getHelpUrl935();
                                } else {
                                    title = getString(R.string.setting_about_share_list);
                                    url = WebUrls.INSTANCE.getHelpUrl2014();
                                }
                            } else {
                                title = getString(R.string.setting_about_sdk_list);
                                url = WebUrls.INSTANCE.getHelpUrl2013();
                            }
                        } else {
                            title = getString(R.string.setting_about_permission_agreement);
                            url = WebUrls.INSTANCE.getHelpUrl934();
                        }
                    } else {
                        title = getString(R.string.setting_about_privacy_agreement);
                        url = WebUrls.INSTANCE.getPrivacyUrl();
                    }
                } else {
                    title = getString(R.string.setting_about_user_agreement);
                    url = WebUrls.INSTANCE.getHelpUrl932();
                }
                openWebPage(url, title);
            } else {
                // 跳转到应用市场的详情页
                Uri uri = Uri.parse("market://details?id=" + AppInfo.getPackageName());
                // ACTION_VIEW on the store URI for this app's package name lets the system choose
                // the app that handles it.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            }
        } else {
            AppUpgrade upgrade = AppUpgrade.INSTANCE;
            upgrade.checkUpdateInteractive(this);
        }
    }
}
