/*
 * Suppresses repeated clicks: a call within 800 ms of the last accepted click reports true without
 * restarting the window.
 */
package com.drarivik.kbackup.utils;

public final class ClickThrottle {
    private static long lastClickTime = 0;
    
    public static boolean isRapidRepeat() {
        long now = System.currentTimeMillis();
        long gap = now - lastClickTime;
        if ((gap > 0) && (gap < 800)) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
