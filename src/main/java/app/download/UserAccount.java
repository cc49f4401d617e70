/*
 * Builds the bracketed account id strings stored with download records; the default id is user 0,
 * giving "[0]".
 */
package app.download;

/**
 * 下载记录里的账户 id：写成 [id]，按子串查找时只匹配整个 id（用户 12 不会匹配到 123）。
 */
public class UserAccount {

    public static String formatUserId(long userId) {
        return formatUserId(String.valueOf(userId));
    }

    public static String formatUserId(String userId) {
        return "[" + userId + "]";
    }

    /** 未登录时下载的记录，所有用户都能看到 */
    public static String getDefaultUserId() {
        return formatUserId(0);
    }
}
