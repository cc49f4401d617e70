package config

/**
 * 下载内容长度的下限：不能少于文件大小 × minSizeRatio。
 */
class SizeCheckConfig(val minSizeRatio: Double)
