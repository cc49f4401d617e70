/*
 * Describes one album, the parent of downloaded audio items, as a group: its name, cover,
 * announcer, tags and owner, how many items are cached under it, a state flag and its overall
 * download progress. All values are plain fields set and read through setters and getters. Unlike
 * DownloadAudioBean, missionId here is returned exactly as stored.
 */
package dalsanex.ixrovik.lib.download.entity;

public class DownloadAudioParent extends BaseEntity {
	private String missionId;	//主键
	private String parentName;
	private String parentCover;
	private long parentId;
	private String announcer;
	private int type;	//音频类型
	private int sections;	//节数
	private String audioTags;
	private String accountUserId;
    private String audioCover;

    /**
     * Starts at DownloadFlag.NORMAL (10600) rather than 0, so a new parent holds the normal state
     * until setFlag replaces it with another value.
     */
    private int flag = DownloadFlag.NORMAL;	//记录缓存音频的状态
	private int count;	//缓存条目个数

	/**
	 * Null until setStatus is called, so callers must check it before reading progress from it.
	 */
	private DownloadStatus status;	//专辑下载状态(下载进度)

	public String getAccountUserId() {
		return accountUserId;
	}

    public String getAnnouncer() {
        return announcer;
    }

    public String getAudioCover() {
        return audioCover;
    }

    public String getAudioTags() {
        return audioTags;
    }

	public int getCount() {
		return count;
	}

	public int getFlag() {
		return flag;
	}

	public String getMissionId() {
		return missionId;
	}

	public String getParentCover() {
		return parentCover;
	}

	public long getParentId() {
		return parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public int getSections() {
        return sections;
    }

    public DownloadStatus getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public void setAccountUserId(String accountUserId) {
		this.accountUserId = accountUserId;
	}

	public void setAnnouncer(String announcer) {
		this.announcer = announcer;
	}

    public void setAudioCover(String audioCover) {
        this.audioCover = audioCover;
    }

    public void setAudioTags(String audioTags) {
        this.audioTags = audioTags;
    }

    public void setCount(int count) {
		this.count = count;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setMissionId(String missionId) {
		this.missionId = missionId;
	}

	public void setParentCover(String parentCover) {
		this.parentCover = parentCover;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

    public void setSections(int sections) {
        this.sections = sections;
    }

    public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}
}
