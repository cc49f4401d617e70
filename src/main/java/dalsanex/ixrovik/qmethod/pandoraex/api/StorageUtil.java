/*
 * Static facade over StorageManager for key/value reads and writes tied to a Context. Each read
 * and write first checks for a null context and then returns a default: FALSE, 0, an empty string
 * or false. Strings pass through StringCodec, encoded on write and decoded on read, while
 * listeners and enable switches go straight to StorageManager.
 */
package dalsanex.ixrovik.qmethod.pandoraex.api;

import android.content.Context;
import android.text.TextUtils;

import dalsanex.ixrovik.qmethod.pandoraex.core.StringCodec;

import storage.StorageListener;
import storage.StorageManager;

/**
 * 存储key/value的工具类
 */

public class StorageUtil {

    public static Boolean readBoolean(Context context, String key) {
        return context == null ? Boolean.FALSE : StorageManager.getStorage(context).readBoolean(context, key);
    }

    public static Boolean readFlag(Context context, String key) {
        return context == null ? Boolean.FALSE : StorageManager.getStorage(context).readFlag(context, key);
    }

    public static Long readLong(Context context, String key) {
        return context == null ? Long.valueOf(0L) : StorageManager.getStorage(context).readLong(context, key);
    }

    public static String readString(Context context, String key) {
        if (context == null) {
            return "";
        }

        String s = StorageManager.getStorage(context).readString(context, key);
        // An empty value or the literal marker "data is null" counts as absent and returns ""
        // without decoding.
        if (!TextUtils.isEmpty(s) && !"data is null".equals(s)) {
            return StringCodec.decode(s);
        }
        return "";
    }

    public static boolean writeString(Context context, String key, String content) {
        if (context == null) {
            return false;
        }

        content = StringCodec.encode(content);
        // A null encoding is stored as an empty string, which readString then returns as "" as
        // well.
        if (content == null) {
            content = "";
        }
        return StorageManager.getStorage(context).writeString(context, key, content);
    }

    public static void addListener(StorageListener listener) {
        StorageManager.addListener(listener);
    }

    public static void setEnabled(Context context, boolean enabled) {
        StorageManager.setEnabled(context, enabled);
    }

    public static void setEnabledWithTag(Context context, boolean enabled, String tag) {
        StorageManager.setEnabledWithTag(context, enabled, tag);
    }
}
