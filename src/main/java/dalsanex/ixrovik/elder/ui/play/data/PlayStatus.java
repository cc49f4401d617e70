package dalsanex.ixrovik.elder.ui.play.data;

/**
 * Player states. Loading is kept apart from Playing while data is fetched.
 */
public enum PlayStatus {
    Stop,       //停止
    Pause,      //暂停
    Playing,    //正在播放
    Loading     //正在加载数据
}
