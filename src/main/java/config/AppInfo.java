package config;

import base.AppContext;

/**
 * The app's build and server settings. Every host comes from one setting, the system property
 * {@code elder.host} (scheme, address and port, no trailing "/"); the tests and the start command
 * set it to the stub server on this machine before the app's classes first read it.
 */
public final class AppInfo {

    public static final String HOST_PROPERTY = "elder.host";

    public static final Env CURRENT_ENV = new Env(System.getProperty(HOST_PROPERTY, ""));

    /** Auto-register host. */
    public static final String host = CURRENT_ENV.host;
    /** Host of the read (content) calls. */
    public static final String readHost = CURRENT_ENV.readHost;

    public static final int versionCode = 261;
    public static final String versionName = "2.6.1";

    /** Seconds. */
    public static final int readTimeout = 30;
    public static final int connectTimeout = 15;
    public static final int maxIdleConnections = 5;
    public static final long keepAliveDuration = 300;

    private AppInfo() {
    }

    public static int versionCode() {
        return versionCode;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String versionName() {
        return versionName;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getClientVersion() {
        return versionName;
    }

    public static String getPackageName() {
        return AppContext.getContext().getPackageName();
    }

    /** Prefix of the app's own broadcast actions. */
    public static String getActionPrefix() {
        return getPackageName() + ".action.";
    }

    public static String getMonitorHost() {
        return CURRENT_ENV.monitorHost;
    }

    /** Ends with "/". */
    public static String getShareHost() {
        return CURRENT_ENV.shareHost;
    }

    /** The hosts of one server environment, all derived from one base. */
    public static final class Env {
        public final String host;
        public final String readHost;
        public final String monitorHost;
        /** The web hosts end with "/". */
        public final String wapHost;
        public final String lrtsWapHost;
        public final String shareHost;

        Env(String base) {
            host = base;
            readHost = base;
            monitorHost = base;
            wapHost = base + "/h5/";
            lrtsWapHost = base + "/site/";
            shareHost = base + "/share/";
        }
    }
}
