package dalsanex.ixrovik.elder.view.nav;

/*
 * 底部当前播放状态枚举
 */
public enum NavPlayStatus {
    /**
     * Declaration order fixes each constant's ordinal.
     */
    Stop,       //停止
    Pause,      //暂停
    Playing,    //播放
    Loading    //加载内容
}
