/*
 * Passes a click on to onMultiClick only when at least 1000 ms of uptime have passed since the
 * last click that got through, and drops the clicks in between.
 */
package com.prisaria.zydshoper.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：1秒内的重复点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at minus the delay lets the very first click through even when uptime is still
     * below 1000 ms.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }

    public abstract void onMultiClick(View v);
}
