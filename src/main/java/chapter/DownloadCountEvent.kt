package chapter

/**
 * 正在下载列表数量变化事件
 */
class DownloadCountEvent(val count: Int)
