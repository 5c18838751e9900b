/*
 * Debounces clicks through one static timestamp shared by every caller, so a click on one button
 * can suppress a quick click on another.
 */
package com.zenlavex.irhost.util;

public class ClickUtil {

    /**
     * 上次按钮点击时间
     */
    private static long lastClickTime;

    /**
     * 判断两次点击时间是否在500毫秒之内
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean fast = false;
        if (0 < timeD && timeD < 500) {
            fast = true;
        } else {
            lastClickTime = time;
        }
        return fast;
    }

    /**
     * A fast click leaves lastClickTime unchanged, so the window is measured from the last
     * accepted click. With spaceTime 500 and a click accepted at 1000 ms, a call at 1300 returns
     * true and a call at 1600 returns false and resets the timestamp. A zero or negative gap also
     * counts as accepted.
     */
    public static boolean isFastDoubleClick(int spaceTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean fast = false;
        if (0 < timeD && timeD < spaceTime) {
            fast = true;
        } else {
            lastClickTime = time;
        }
        return fast;
    }
}
