/*
 * Serializable carrier for an app version record: a numeric version, a version string, a
 * force-update value, a download URL and the functional text. Accessors store and return fields as
 * given; nothing here checks or interprets them.
 */
package dalsanex.ixrovik.elder.ui.settings.model;

import java.io.Serializable;

/**
 * desc: 版本信息
 */
public final class AppVersion implements Serializable {

    private int intVersion;
    private String version;
    /**
     * Kept as an int rather than a boolean; this class gives its values no meaning, so callers
     * decide which numbers force an update.
     */
    private int forceUpdate;
    private String downUrl;
    private String functional;

    public final String getDownUrl() {
        return this.downUrl;
    }

    public final int getForceUpdate() {
        return this.forceUpdate;
    }

    public final String getFunctional() {
        return this.functional;
    }

    public final int getIntVersion() {
        return this.intVersion;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public final void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public final void setFunctional(String functional) {
        this.functional = functional;
    }

    public final void setIntVersion(int intVersion) {
        this.intVersion = intVersion;
    }

    public final void setVersion(String version) {
        this.version = version;
    }
}
