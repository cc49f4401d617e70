/*
 * Holds the metadata of one audio item to be downloaded: the audio itself, the album it belongs
 * to, payment and encryption fields, file size, owner ids and a remembered playback position. It
 * is a plain Serializable bean through BaseEntity. Its fields are set one by one with setters and
 * read back unchanged. The one exception is the mission key, which getMissionId builds on each
 * call from type, parentId and audioId via createMissionId.
 */
package dalsanex.ixrovik.lib.download.entity;

/**
 * 下载任务
 */
public class DownloadAudioBean extends BaseEntity {
	protected String missionId;// 主键
	private String audioName;	//音频名称
	private String audioCover;	//音频封面
	private String audioUrl;
	private String audioPath;
	private long parentId;//所属专辑
	private long audioId;//音频id
	private int audioSection;//音频节数
	private int type;// 音频类型
	private String parentName;//专辑名称
	private String parentCover;//专辑封面
	private long audioStrategy;//资源计费策略
	private int payType;//付费类型

	private int sections;//所属专辑的总节数
	private String accountUserId;//用户账户 id

	private long timestep;// 时间戳
	private long fileSize;//音频文件大小
	private int encrypt;//是否加密
	private String encryptAudioName;
	private String announcer;
	private String audioTags;
	private String payUserId;//支付用户id
	private long playTime;//记忆播放条目的播放位置

	/**
	 * The no-argument constructor leaves every field at its default (null strings, zero numbers),
	 * so callers fill the bean through the setters.
	 */
	public DownloadAudioBean(){

	}

	/**
	 * 创建missionId
	 * 
	 * @param type
	 *            音频类型
	 * @param parentId
	 *            所属专辑
	 * @param audioId
	 *            音频id
	 * @return 主键
	 */
	public static String createMissionId(int type, long parentId, long audioId) {
		// Joins the three values in decimal with underscores, e.g. type 1, parentId 42, audioId 7
		// give "1_42_7". A number never contains an underscore, so distinct triples give distinct
		// keys and the same triple always gives the same key.
		return type + "_" + parentId + "_" + audioId;
	}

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

	public int getEncrypt() {
		return encrypt;
	}

	public String getEncryptAudioName() {
		return encryptAudioName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getMissionId() {
		// The key comes from the current type, parentId and audioId, not from the missionId field.
		// It therefore follows later changes to those three and ignores whatever setMissionId
		// stored.
		return createMissionId(type, parentId, audioId);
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

	public long getTimestep() {
		return timestep;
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

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	public void setEncryptAudioName(String encryptAudioName) {
		this.encryptAudioName = encryptAudioName;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setMissionId(String missionId) {
		// Writes only the missionId field; getMissionId does not read it, so this call does not
		// change the key returned there.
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

	public void setTimestep(long timestep) {
		this.timestep = timestep;
	}

	public void setType(int type) {
		this.type = type;
	}

}
