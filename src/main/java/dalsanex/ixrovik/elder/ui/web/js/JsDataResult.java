/*
 * Holds the reply that Gson turns into the JSON passed to a page callback. WebViewActivity sends
 * status 0 for success and -1 for a cancel or failure, with msg carrying any text result.
 */
package dalsanex.ixrovik.elder.ui.web.js;

import dalsanex.ixrovik.elder.model.UserInfo;

/**
 * What the page's callback receives: {"data": {...}, "status": 0, "msg": "", "callbackId": "..."}.
 */
public class JsDataResult {
    public JsResult data;
    public int status;
    public String msg;
    public String callbackId;

    public static class JsResult {
        public String wParam;
        public boolean isAppInstalled;
        public int appVersion;
        public String imei;
        public String imsi;
        public String mac;
        public int statusBarHeight;
        public long userId;
        public String account;
        public String nickname;
        public String cover;
        public String token;

        public JsResult() {
        }

        /**
         * Copies only the user's identity and token. The device and app fields keep their Java
         * defaults.
         */
        public JsResult(UserInfo user) {
            userId = user.getUserId();
            account = user.getAccount();
            nickname = user.getNickname();
            cover = user.getCover();
            token = user.getToken();
        }
    }
}
