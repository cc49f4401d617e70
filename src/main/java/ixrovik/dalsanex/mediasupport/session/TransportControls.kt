package ixrovik.dalsanex.mediasupport.session

import android.os.Bundle
import android.os.ResultReceiver

/**
 * 传输控制接口
 *
 */
interface TransportControls {

    /**
     * 获取当前控制支持的操作
     * @return 支持的播放操作标志位组合
     */
    fun getActions(): Long

    /**
     * 发送自定义命令
     * @param command 命令字符串
     * @param extras 附加参数
     * @param cb 结果接收器
     */
    fun sendCommand(command: String, extras: Bundle, cb: ResultReceiver) {}

    /**
     * 快进操作
     */
    fun fastForward()

    /**
     * 快退操作
     */
    fun rewind()

    /**
     * 设置播放重复模式
     * @param repeatMode 重复模式，可选常量如 REPEAT_MODE_ALL 等
     */
    fun setRepeatMode(repeatMode: Int) {}
    
    /**
     * 设置随机播放模式
     * @param shuffleMode 随机模式，可选常量如 SHUFFLE_MODE_ALL 等
     */
    fun setShuffleMode(shuffleMode: Int) {}
}
