package dalsanex.ixrovik.elder.ui.web.js;

/**
 * The head of a page's invoke shareWithoutUI call: a picture shared straight away.
 */
public class JsonShareBitmapCallBack {
    public String callbackId;
    public Data data;

    public static class Data {
        public String imageUrl;
        // "wechat" for a chat, anything else for Moments
        public String shareType;
    }
}
