package dalsanex.ixrovik.elder.mediaplayer;

/*
 * 睡眠定时模式
 */
public enum SleepMode {
    /**
     * 关闭
     */
    MODE_CLOSE,

    /**
     * 按时间关闭
     */
    MODE_TIME,

    /**
     * 按章节关闭
     */
    MODE_SECTION
}
