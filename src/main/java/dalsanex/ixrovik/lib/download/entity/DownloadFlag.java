/*
 * Integer constants for a download's state: NORMAL through DELETED run consecutively from 10600 to
 * 10607, and two NONE values sit apart at 0 and 10.
 */
package dalsanex.ixrovik.lib.download.entity;

public class DownloadFlag extends BaseEntity {
	// 记录下载音频的状态
	/** 没意义
	 * */
	public static final int NONE_DEFAULT = 0;
	/** 下载的条目
	 * */
	public static final int NONE_NO_COMPLETED = 10;

	public static final int NORMAL = 10600;
	public static final int WAITING = 10601;
	public static final int STARTED = 10602;
	public static final int PAUSED = 10603;
	public static final int CANCELED = 10604;
	public static final int COMPLETED = 10605;
	public static final int FAILED = 10606;
	public static final int DELETED = 10607;
}
