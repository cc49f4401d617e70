/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the intent to IWXAPI.handleIntent,
 * which calls back onReq or onResp on this activity. Login and share results become AuthState and
 * ShareState events on the default EventBus, and one further response type is posted as the raw
 * BaseResp. Every callback finishes the activity with no exit animation. On Android 8.0, when
 * OrientationUtils reports a fix is needed, its fix is applied and orientation requests are
 * dropped; otherwise the activity is locked to portrait.
 */
package dalsanex.ixrovik.elder.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.Nullable;

import dalsanex.ixrovik.elder.model.AuthState;
import dalsanex.ixrovik.elder.model.AuthWeChatToken;
import dalsanex.ixrovik.elder.model.ShareState;
import dalsanex.ixrovik.elder.utils.OrientationUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike WXPayEntryActivity, this does not call setIntent, so getIntent still returns the
        // launch intent.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && req instanceof ShowMessageFromWX.Req) {
            // 微信消息的处理回调
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            WXMediaMessage wxMsg = showReq.message;
            String msg = wxMsg.messageExt;
        }
        // Every request, of any type, closes the activity.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            handleAuthResponse(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            handleShareResponse(resp);
        } else if (resp.getType() == 26) {
            handleEventBusResponse(resp);
        }
        finish();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OrientationUtils.needsOrientationFix(this)) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void finish() {
        super.finish();
        // 禁用退出动画
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The orientation is chosen before super.onCreate; the portrait call goes through the
        // override above, which passes it on because this branch runs only when no fix is needed.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OrientationUtils.needsOrientationFix(this)) {
            OrientationUtils.applyOrientationFix(this);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Requests no title bar; this must happen before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing true asks the SDK to check the WeChat app's signature; handleIntent then
        // dispatches the launch intent to onReq or onResp.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    private void handleAuthResponse(BaseResp resp) {
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        final String code = authResp.code;
        final int errorCode = authResp.errCode;
        final Bundle bundle = new Bundle();
        authResp.toBundle(bundle);
        // Success needs both errCode 0 and a non-empty code; AuthState(0) carries the code in an
        // AuthWeChatToken, and any failure or cancel posts AuthState(1) with no token.
        if (errorCode == 0 && !TextUtils.isEmpty(code)) {
            EventBus.getDefault().post(new AuthState(0, new AuthWeChatToken(code)));
        } else {
            EventBus.getDefault().post(new AuthState(1));
        }
    }

    private void handleShareResponse(BaseResp resp) {
        // Cancel maps to 2, and OK to 0. Auth denial and every other error map to 1.
        // Only the success state is posted sticky.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post(new ShareState(2));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                EventBus.getDefault().post(new ShareState(1));
                break;
            case BaseResp.ErrCode.ERR_OK:
                // EventBus keeps a sticky post, so a subscriber registered after this activity
                // finishes still receives the success state.
                EventBus.getDefault().postSticky(new ShareState(0));
                break;
            default:
                EventBus.getDefault().post(new ShareState(1));
                break;
        }
    }

    private void handleEventBusResponse(BaseResp resp) {
        // Subscribers receive the raw BaseResp and must subscribe to that type.
        EventBus.getDefault().post(resp);
    }
}
