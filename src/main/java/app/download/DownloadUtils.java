/*
 * Static helpers that read download response headers and status, plus a debug log under one fixed
 * tag.
 */
package app.download;

import android.util.Log;

import retrofit2.Response;

/**
 * 读取下载响应的长度、修改时间和断点支持。
 */
public class DownloadUtils {

    public static void log(String message) {
        Log.d("DownloadManager2", message);
    }

    /** Content-Range 的总长度，没有时为 Content-Length，都没有时为 -1 */
    public static long contentLength(Response<?> response) {
        String range = response.headers().get("Content-Range");
        // For "bytes 100-199/1000" the text after the last slash gives 1000; a total of "*" fails
        // to parse and returns -1.
        String length = range != null && range.lastIndexOf('/') >= 0
                ? range.substring(range.lastIndexOf('/') + 1)
                : response.headers().get("Content-Length");
        try {
            return length == null ? -1 : Long.parseLong(length.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String lastModify(Response<?> response) {
        String lastModify = response.headers().get("Last-Modified");
        return lastModify == null ? "" : lastModify;
    }

    public static boolean notSupportRange(Response<?> response) {
        // Only 206 counts as range support; a 200 reply to a ranged request carries the body from
        // byte 0.
        return response.code() != 206;
    }
}
