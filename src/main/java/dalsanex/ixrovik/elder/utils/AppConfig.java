/*
 * Keeps shared settings and timestamps in one lazily created instance whose public fields callers
 * read and write after getInstance.
 */
package dalsanex.ixrovik.elder.utils;

import common.DeviceInfo2;

/**
 * 应用配置类
 * 管理应用的各种配置参数
 */

public class AppConfig {
    private static volatile AppConfig INSTANCE;
    public long lastCheckTime;
    public long lastRefreshTime;
    public long lastSyncTime;
    private boolean elderMode;
    public boolean enabled;
    public long totalTime;
    public long elapsedTime;
    public long retryDelay;

    public AppConfig() {

        enabled = true;
        elderMode = DeviceInfo2.isEmui();
    }


    /**
     * The volatile field and the second check inside the lock stop two threads from building
     * separate instances.
     */
    public static AppConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (AppConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppConfig();
                }
            }
        }
        return INSTANCE;
    }
}
