/*
 * Clears local user data by saving an empty collect list and emptying the recent-listen table,
 * then calls RecentListenSync only after both are cleared.
 */
package dalsanex.ixrovik.elder.utils;

import dalsanex.ixrovik.elder.db.AppDataBaseManager;

/**
 * 用户相关数据清理入口。
 */
public final class UserDataCleaner {

    public static final UserDataCleaner INSTANCE = new UserDataCleaner();

    private UserDataCleaner() {
    }

    /**
     * 清理用户相关的本地数据。
     */
    public void clearUserData() {
        CollectManager.INSTANCE.saveCollectList(java.util.Collections.emptyList());
        AppDataBaseManager.INSTANCE.getDatabase().syncRecentListenDao().clear();
        RecentListenSync.INSTANCE.syncRecent();
    }
}
