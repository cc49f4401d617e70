/*
 * Lets page scripts in a WebView ask the app for data or actions, each request carrying a JSON
 * body in head. call sends share requests to handleShare or sendShareBitmap and everything else to
 * dispatchCall, which parses the body into a JsCallback and branches first on action, then on
 * actionSub. Anything that must touch the screen is posted to uiHandler as a Message whose what
 * code tells the handler what to do. Replies go through sendResult, which posts code 4 with the
 * serialised result and the callbackId so the page can pair each answer with its request.
 */
package dalsanex.ixrovik.elder.ui.web.js;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import dalsanex.ixrovik.elder.ui.web.WebViewActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.jump.PublishJumper;

import common.DesCrypto;

import crypto.KeyProvider;

import common.DeviceInfo2;

import app.util.ImageUtils;

import app.util.StatusBarUtils;

import app.util.DensityUtils;

import app.elder.user.UserPrefs;

import compat.IntentQuery;

import config.AppInfo;

import base.AppContext;

import util.json.JsonConverter;

public class JsBridge {

    /**
     * Implemented by the host screen: setShareData receives the share payload for both SHAREINFO
     * and share, and takePicture gets the callbackId so the host can answer once the picture is
     * taken.
     */
    public interface ShareHandler {
        void setShareData(JsShareCallback.JsShareData data);

        void takePicture(String callbackId);
    }

    private Context context;
    /**
     * Receives every Message this class sends, codes 0 to 13; what each code means is decided by
     * the handler's owner.
     */
    private Handler uiHandler;
    private ShareHandler shareHandler;

    public JsBridge(Context context, ShareHandler shareHandler, Handler uiHandler) {
        this.context = context;
        this.shareHandler = shareHandler;
        this.uiHandler = uiHandler;
    }

    @JavascriptInterface
    public void call(final String action, final String actionSub, final String head) {
        if(TextUtils.isEmpty(head)) {
            return;
        }

        // Share requests are split off before dispatchCall because their bodies parse into
        // JsShareCallback or JsonShareBitmapCallBack, not JsCallback; setData with any actionSub
        // other than SHAREINFO still falls through to dispatchCall.
        boolean isSetShareInfo = TextUtils.equals(action, "setData") && TextUtils.equals(actionSub, "SHAREINFO");
        boolean isShare        = TextUtils.equals(action, "invoke") && TextUtils.equals(actionSub, "share");
        boolean isShare2       = TextUtils.equals(action, "invoke") && TextUtils.equals(actionSub, "shareWithoutUI");
        if(isSetShareInfo || isShare) {
            handleShare(actionSub, head);
        }else if(isShare2) {
            sendShareBitmap(head);
        }else {
            dispatchCall(action, actionSub, head);
        }

    }

    private void sendShareBitmap(String head) {
        JsonShareBitmapCallBack shareBitmapCallBack = new JsonConverter().fromJson(head,JsonShareBitmapCallBack.class);
        Message msg = Message.obtain();
        // Code 12 carries the parsed bitmap-share request; no reply is sent from here.
        msg.what = 12;
        msg.obj = shareBitmapCallBack;
        uiHandler.sendMessage(msg);
    }

    private void dispatchCall(String action, String actionSub, String head) {
        Gson gson = new Gson();
        final JsCallback jsBridge = gson.fromJson(head, JsCallback.class);

        if (TextUtils.isEmpty(action) || jsBridge == null) {
            return;
        }
        // An action matching no case is ignored and no reply is sent.
        switch (action) {
            case "getData":
                getData(actionSub, jsBridge);
                break;
            case "setData":
                setData(actionSub, jsBridge);
                break;
            case "invoke":
                invoke(actionSub, jsBridge);
                break;
            case "openNative": {
                openNative(actionSub, jsBridge);
                break;
            }
            // The URL comes from actionSub, not from the JSON body, and opens in a new
            // WebViewActivity.
            case "openWebview": {
                Intent intent = new Intent(context, WebViewActivity.class);
                Uri uri = Uri.parse(actionSub);
                intent.setData(uri);
                context.startActivity(intent);
                break;
            }
        }
    }

    private void handleShare(String actionSub, String head) {
        Gson gson = new Gson();
        JsShareCallback share = gson.fromJson(head, JsShareCallback.class);

        if (share != null) {
            if (TextUtils.equals(actionSub, "SHAREINFO")) {
                shareHandler.setShareData(share.data);
                // SHAREINFO is answered at once with status 0 and an empty result, while share
                // posts code 8 and leaves any reply to the handler.
                sendResult(share.callbackId, new JsDataResult.JsResult(), 0, "");
            } else if (TextUtils.equals(actionSub, "share")) {
                shareHandler.setShareData(share.data);
                final Message msg = Message.obtain();
                msg.what = 8;
                msg.obj = share;
                uiHandler.sendMessage(msg);
            }
        }
    }

    // 获取相关数据
    private void getData(String info, JsCallback jsBridge) {
        if (TextUtils.isEmpty(info) || jsBridge == null) {
            return;
        }

        // Only USERINFO and MPARAM are answered; any other key gets no reply.
        switch (info) {
            case "USERINFO":
                getUserInfo(jsBridge);
                break;
            case "MPARAM":
                getMParam(jsBridge);
                break;
        }
    }

    // 获取用户信息
    private void getUserInfo(JsCallback jsBridge) {
        final UserPrefs user = UserPrefs.INSTANCE;
        // Logged-out callers get status -1 with an empty result, so the page must check status
        // before reading data.
        if (user.isLoggedIn()) {
            final JsDataResult.JsResult result = new JsDataResult.JsResult(user.getUserInfo());
            sendResult(jsBridge.callbackId, result, 0, "");
        } else {
            sendResult(jsBridge.callbackId, new JsDataResult.JsResult(), -1, "未登录");
        }
    }

    // 获取加密参数
    private void getMParam(JsCallback jsBridge) {
        // Builds a JSON string such as {"imei":"123","token":"abc"}, encrypts it with the key from
        // getRsaKey and returns the ciphertext in wParam. Gson writes a null imei or token as JSON
        // null. Any exception, from key decoding or encryption, is answered with status -1 and an
        // empty message.
        try {
            String imei = DeviceInfo2.getImei(this.context);
            String token = UserPrefs.INSTANCE.getToken();
            JsonObject json2 = new JsonObject();
            json2.addProperty("imei", imei);
            json2.addProperty("token", token);
            String param2 = json2.toString();
            String rsaKey = getRsaKey();
            String key = DesCrypto.encrypt(rsaKey, param2);
            final JsDataResult.JsResult result = new JsDataResult.JsResult();
            result.wParam = key;
            sendResult(jsBridge.callbackId, result, 0, "");
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(jsBridge.callbackId, new JsDataResult.JsResult(), -1, "");
        }
    }


    // 设置相关数据
    private void setData(String info, JsCallback jsBridge) {
        // Each case posts its UI message before the acknowledgement, so the handler sees both in
        // that order.
        if (!TextUtils.isEmpty(info)) {
            switch (info) {
                case "TITLE":
                    setTitle(jsBridge.data.title);
                    sendResult(jsBridge.callbackId, new JsDataResult.JsResult(), 0, "");
                    break;
                case "SHAREPANEL":
                    final Message msg = new Message();
                    msg.obj = jsBridge.data;
                    // Code 9 hands the whole data object to the handler to configure the share
                    // panel.
                    msg.what = 9;
                    uiHandler.sendMessage(msg);
                    sendResult(jsBridge.callbackId, new JsDataResult.JsResult(), 0, "");
                    break;

            }
        }
    }

    // 主动调用相关接口
    private void invoke(String info, JsCallback jsBridge) {
        if (TextUtils.isEmpty(info)) {
            return;
        }

        // Some cases reply at once (app check, version, device info, status bar height, title
        // bar), some leave the reply to the UI side (takePicture, login when logged out,
        // showDialog), and the rest send none.
        switch (info) {
            case "isAppInstalled":
                isAppInstalled(jsBridge.callbackId, jsBridge.data.pkgName);
                break;
            case "getAppVersion":
                getAppVersion(jsBridge.callbackId);
                break;
            case "getGPSLocation":
                getGpsLocation(jsBridge);
                break;
            case "launchApp":
                launchApp(jsBridge.data.pkgName);
                break;
            case "login":
                handleLogin(jsBridge);
                break;
            case "getDeviceInfo":
                getDeviceInfo(jsBridge);
                break;
            case "getStatusBarHeight":
                getStatusBarHeight(jsBridge.callbackId);
                break;
            case "takePicture":
                shareHandler.takePicture(jsBridge.callbackId);
                break;
            case "cancelAccount":
                final UserPrefs user = UserPrefs.INSTANCE;
                // Clears the stored user only; no reply and no UI message follow.
                user.clearUser();
                break;
            case "finishH5Pay":
                finishH5Pay(jsBridge);
                break;

            case "finishSwap":
                finishSwap(jsBridge);
                break;

            case "hideTitlebar":
                // Codes 1 and 0 hide and show the title bar and are acknowledged at once; code 2
                // closes the page without a reply.
                uiHandler.obtainMessage(1).sendToTarget();
                sendResult(jsBridge.callbackId, new JsDataResult.JsResult(), 0, "");
                break;

            case "showTitlebar":
                uiHandler.obtainMessage(0).sendToTarget();
                sendResult(jsBridge.callbackId, new JsDataResult.JsResult(), 0, "");
                break;

            case "closeWebview":
                uiHandler.obtainMessage(2).sendToTarget();
                break;

            case "showDialog":
                showDialog(jsBridge);
                break;

            case "showTips":
                showTips(jsBridge);
                break;
            case "setStatusBarStyle":{
                Message message = new Message();
                message.what = 13;
                // arg1 is 0 only when statusBarStyle is exactly "dark"; any other value, null
                // included, gives 1, and calling equals on the literal avoids a null check.
                message.arg1 = "dark".equals(jsBridge.data.statusBarStyle)? 0: 1;
                uiHandler.sendMessage(message);
                break;
            }
        }
    }

    private void showTips(JsCallback jsBridge) {
        String msg = jsBridge.data.content;
        Message message = uiHandler.obtainMessage();
        // Code 6 carries just the content string; the page gets no reply.
        message.what = 6;
        message.obj = msg;
        uiHandler.sendMessage(message);
    }

    private void showDialog(JsCallback jsBridge) {
        final Message message = Message.obtain();
        // Code 3 carries the callbackId in the Bundle with title and content, so the answer can be
        // sent from the UI side; none is sent here.
        message.what = 3;

        final Bundle args = new Bundle();
        args.putString("callbackId", jsBridge.callbackId);
        args.putString("title", jsBridge.data.title);
        args.putString("content", jsBridge.data.content);
        message.setData(args);
        uiHandler.sendMessage(message);
    }

    // 不支持获取GPS位置
    private void getGpsLocation(JsCallback jsBridge) {
    }

    // 检测app是否已安装
    private void isAppInstalled(String callbackId, String pkg) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            // getPackageInfo throws NameNotFoundException for an absent package; it is caught,
            // packageInfo stays null and the reply is false, still with status 0.
            packageInfo = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean isAppInstalled = packageInfo != null;
        final JsDataResult.JsResult result = new JsDataResult.JsResult();
        result.isAppInstalled = isAppInstalled;
        sendResult(callbackId, result, 0, "");
    }

    private void getAppVersion(String callbackId){
        // The reply holds the numeric versionCode from AppInfo.
        final int versionCode = AppInfo.versionCode;
        final JsDataResult.JsResult result = new JsDataResult.JsResult();
        result.appVersion = versionCode;
        sendResult(callbackId, result, 0, "");
    }

    // 通过包名启动APP
    private void launchApp(String pkg) {
        // No reply either way: a null launch intent does nothing, and any exception is printed and
        // swallowed.
        try {
            PackageManager microlunsh = context.getPackageManager();
            Intent intent = IntentQuery.getLaunchIntent(microlunsh, pkg);

            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openNative(String page, JsCallback jsBridge) {
        // Runs only when actionSub is non-empty and passes ImageUtils.isDigits; a digit string
        // beyond int range makes parseInt throw, and that is not caught here.
        if (!TextUtils.isEmpty(page) && ImageUtils.isDigits(page)) {
            int pageType = Integer.parseInt(page);
            // The jump uses the application context from AppContext rather than the stored
            // context.
            PublishJumper.INSTANCE.jump(AppContext.getContext(), pageType, null,null);
        }
    }

    // 检测是否已登录，已登录返回用户信息，否则通知界面处理
    private void handleLogin(JsCallback jsBridge) {
        final UserPrefs user = UserPrefs.INSTANCE;
        // A logged-in user gets the same reply as a USERINFO request; otherwise code 7 passes the
        // callbackId so the login screen's outcome can be reported back.
        if (user.isLoggedIn()) {
            getUserInfo(jsBridge);
        } else {
            final Message msg = uiHandler.obtainMessage();
            msg.what = 7;
            msg.obj = jsBridge.callbackId;
            uiHandler.sendMessage(msg);
        }
    }

    // 获取设备信息
    private void getDeviceInfo(JsCallback jsBridge) {
        // The three values go back as DeviceInfo2 returns them, and the status is 0 either way.
        String imei = DeviceInfo2.getImei(context);
        String imsi = DeviceInfo2.getSubscriberId(context);
        String mac = DeviceInfo2.getWifiMac(context);

        final JsDataResult.JsResult result = new JsDataResult.JsResult();
        result.imei = imei;
        result.imsi = imsi;
        result.mac = mac;

        sendResult(jsBridge.callbackId, result, 0, "");
    }

    // 获取StatusBar高度
    private void getStatusBarHeight(final String callbackId) {
        final StatusBarUtils statusBar = StatusBarUtils.INSTANCE;
        int pixelHeight = statusBar.getStatusBarHeight(this.context);
        final JsDataResult.JsResult result = new JsDataResult.JsResult();
        // The height is converted from pixels to dp before it is returned.
        result.statusBarHeight = DensityUtils.pxToDp(context, pixelHeight);

        sendResult(callbackId, result, 0, "");
    }

    // 设置标题
    private void setTitle(String title) {
        final Message msg = uiHandler.obtainMessage();
        // Code 5 carries the title string; TITLE sends its acknowledgement after this call.
        msg.what = 5;
        msg.obj = title;
        uiHandler.sendMessage(msg);
    }

    // 完成H5支付
    private void finishH5Pay(JsCallback jsBridge) {
        final Message msg = uiHandler.obtainMessage();
        // Code 10 passes the payment data to the handler; no reply is sent here.
        msg.what = 10;
        msg.obj = jsBridge.data; // 将回调数据发送给界面
        uiHandler.sendMessage(msg);
    }

    // 完成置换
    private void finishSwap(JsCallback jsBridge){
        final Message msg = uiHandler.obtainMessage();
        // Code 11 works like finishH5Pay but for the swap flow.
        msg.what = 11;
        msg.obj = jsBridge.data; // 将回调数据发送给界面
        uiHandler.sendMessage(msg);
    }

    // 返回数据
    private void sendResult(String callbackId, JsDataResult.JsResult data, int status, String msg) {
        // The result, status, message and callbackId are wrapped in a JsDataResult and serialised
        // with Gson, so a JsResult with no fields set comes out as an empty object.
        JsDataResult res = new JsDataResult();
        res.data = data;
        res.status = status;
        res.msg = msg;
        res.callbackId = callbackId;
        Gson gson = new Gson();
        final String response = gson.toJson(res);
        final Message message = uiHandler.obtainMessage();
        message.what = 4;
        Bundle args = new Bundle();
        args.putString("data", response);
        // The callbackId goes in both the JSON and its own Bundle key, so the handler can route
        // the reply without parsing the JSON.
        args.putString("callbackId", callbackId);
        message.setData(args);
        uiHandler.sendMessage(message);
    }

    /**
     * Runs on each getMParam call, joining the two constants through KeyProvider.decode; the
     * result is the DES key used there.
     */
    private String getRsaKey() {
        final String publicKey = "YOUR_RSA_KEY";

        final String key = "ZZqC0ii001212m0HkR7TRosZwYpOd1sCqNAyu9jFwm7nX1cIl1teQCwMsvy6ADFTKdAMHET2brGNd3xGD98uOOyDppCQpIYyPh2fA4lYE" +
                "F9gkKLUK6e3Z7tZdHKqfHreBI7HnlgnE8uEYt/2fMKDYJXMYtscnKKyDOXiIB9tVUI=";
        return KeyProvider.decode(publicKey, key);
    }
}
