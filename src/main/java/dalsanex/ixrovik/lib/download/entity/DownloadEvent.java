/*
 * Holds one download mission's id, a flag and its DownloadStatus. All three are fixed in the
 * constructor and only read back through getters.
 */
package dalsanex.ixrovik.lib.download.entity;

/**
 * 下载任务的状态事件：任务ID、下载状态（DownloadFlag）及进度。
 */
public class DownloadEvent {
    private final String missionId;
    private final int flag;
    private final DownloadStatus downloadStatus;

    public DownloadEvent(String missionId, int flag, DownloadStatus downloadStatus) {
        this.missionId = missionId;
        this.flag = flag;
        this.downloadStatus = downloadStatus;
    }

    public String getMissionId() {
        return missionId;
    }

    public int getFlag() {
        return flag;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }
}
