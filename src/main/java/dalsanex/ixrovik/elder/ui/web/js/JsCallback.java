package dalsanex.ixrovik.elder.ui.web.js;

/**
 * The head of a page's bridge call: {"callbackId": "...", "data": {...}}.
 */
public class JsCallback {
    public String callbackId;
    public Data data;

    public static class Data {
        public String title;
        public String pkgName;
        public String content;
        public String statusBarStyle;
    }
}
