/*
 * Treats a click as too fast when it comes within two seconds of the last accepted one.
 */
package com.ralsazo.cbyshare.util;

/**
 * 按钮快速点击的判断
 */

public class ClickUtils {

    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 2 * 1000) {//2秒内不能连续点击，小于两秒为快速点击
            return true;
        }
        // Only accepted clicks move the timestamp, so rejected taps never extend the two-second
        // window.
        lastClickTime = time;
        return false;
    }
}
