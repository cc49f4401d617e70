/*
 * Drops clicks arriving within one second of the last accepted one and forwards the rest to
 * onThrottledClick.
 */
package dalsanex.ixrovik.elder.utils;

import android.view.View;

/**
 * 1秒防抖点击监听器
 * 防止用户在1秒内多次点击按钮
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    
    /**
     * Static, so the one-second window is shared by every instance: a click on one button blocks
     * clicks on all the others.
     */
    private static long lastClickTime = 0;
    private static final long CLICK_INTERVAL = 1000; // 1秒
    
    /**
     * 子类需要实现这个方法，而不是onClick
     */
    public abstract void onThrottledClick(View v);
    
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > CLICK_INTERVAL) {
            lastClickTime = currentTime;
            onThrottledClick(v);
        }
        // 如果时间间隔不超过1秒，忽略此次点击
    }
}
