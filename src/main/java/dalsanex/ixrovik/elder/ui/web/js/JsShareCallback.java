package dalsanex.ixrovik.elder.ui.web.js;

/**
 * The head of a page's share call (setData SHAREINFO, invoke share).
 */
public class JsShareCallback {
    public String callbackId;
    public JsShareData data;

    public static class JsShareData {
        public String title;
        public String desc;
        public String url;
        // "wechat" for a chat, anything else for Moments
        public String shareType;
    }
}
