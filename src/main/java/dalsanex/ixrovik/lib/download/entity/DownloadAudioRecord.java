/*
 * Describes one audio download job. It carries the same item, album, payment and encryption fields
 * as DownloadAudioBean, plus a numeric id, a state flag, a DownloadStatus and the total and
 * downloaded byte counts. All fields are plain storage set through setters and returned unchanged
 * by getters; nothing here computes a value or keeps fields in step with one another. missionId is
 * returned as stored, not rebuilt from type, parentId and audioId as in DownloadAudioBean.
 */
package dalsanex.ixrovik.lib.download.entity;

public class DownloadAudioRecord extends BaseEntity {//下载任务
    /**
     * Defaults to -1 rather than 0, so a record whose id was never assigned through setId reports
     * -1.
     */
    private int id = -1;	//主键ID
    private String missionId;	//主键
    private String audioName;	//音频名称
    private long audioId;	//音频id
    private int audioSection;	//音频节数
    private String audioPath;	//音频保存路径
    private String audioCover;	//音频封面
    private String audioUrl;	//音频url地址
    private long parentId;	//所属专辑
    private String parentName;	//专辑名称
    private String parentCover;	//专辑封面
    private int type;	//音频类型
    private long audioStrategy;	//资源计费策略
    private int payType;	//付费类型
    /**
     * Null until setStatus is called. The object it refers to keeps its own totalSize and
     * downloadSize, which are not tied to the fields of the same name in this class, so updating
     * one pair leaves the other unchanged.
     */
    private DownloadStatus status;
    /**
     * A plain byte count set by setTotalSize. Neither this setter nor setDownloadSize compares the
     * two values, so they may be stored in any order.
     */
    private long totalSize;	//音频文件大小
    private long downloadSize;	//已下载大小
    private int isChunked;	//是否分块返回
    /**
     * Starts at DownloadFlag.NORMAL (10600) until setFlag stores another state such as WAITING,
     * STARTED or COMPLETED.
     */
    private int flag = DownloadFlag.NORMAL;	//记录下载音频的状态
    private int sections;	//所属专辑的总节数
    private long timestep;	//时间戳
    private int encrypt;	//是否加密
    private String encryptAudioName;
    private String announcer;
    private String audioTags;
    private String payUserId;	//支付用户id
    private String accountUserId;	//用户账户id
    private long playTime;	//记忆播放条目的播放位置

	public String getAccountUserId() {
		return accountUserId;
	}

	public String getAnnouncer() {
        return announcer;
    }

    public String getAudioCover() {
        return audioCover;
    }

	public long getAudioId() {
		return audioId;
	}

	public String getAudioName() {
		return audioName;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public int getAudioSection() {
		return audioSection;
	}

	public long getAudioStrategy() {
		return audioStrategy;
	}

    public String getAudioTags() {
        return audioTags;
    }

	public String getAudioUrl() {
		return audioUrl;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public int getEncrypt() {
		return encrypt;
	}

	public String getEncryptAudioName() {
		return encryptAudioName;
	}

	public int getFlag() {
        return flag;
    }

	public int getId() {
        return id;
    }

	public int getIsChunked() {
		return isChunked;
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

	public int getPayType() {
		return payType;
	}

    public String getPayUserId() {
        return payUserId;
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getSections() {
        return sections;
    }

    public DownloadStatus getStatus() {
		return status;
	}

	public long getTimestep() {
		return timestep;
	}

	public long getTotalSize() {
		return totalSize;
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

	public void setAudioId(long audioId) {
		this.audioId = audioId;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public void setAudioSection(int audioSection) {
		this.audioSection = audioSection;
	}

	public void setAudioStrategy(long audioStrategy) {
		this.audioStrategy = audioStrategy;
	}

    public void setAudioTags(String audioTags) {
        this.audioTags = audioTags;
    }

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	public void setEncryptAudioName(String encryptAudioName) {
		this.encryptAudioName = encryptAudioName;
	}

	/**
	 * Accepts any int; no check here limits it to the DownloadFlag constants.
	 */
	public void setFlag(int flag) {
        this.flag = flag;
    }

	public void setId(int id) {
        this.id = id;
    }

	public void setIsChunked(int isChunked) {
		this.isChunked = isChunked;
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

	public void setPayType(int payType) {
		this.payType = payType;
	}

    public void setPayUserId(String payUserId) {
        this.payUserId = payUserId;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setSections(int sections) {
        this.sections = sections;
    }

    public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	public void setTimestep(long timestep) {
		this.timestep = timestep;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setType(int type) {
		this.type = type;
	}

}
