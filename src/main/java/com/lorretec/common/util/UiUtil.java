package com.lorretec.common.util;

import android.os.SystemClock;

/** Click timing: tells a double click from single ones. */
public class UiUtil {
    /** Two clicks closer than this make a double click. */
    private static final long DOUBLE_CLICK_MS = 500;

    private static final UiUtil instance = new UiUtil();

    private long lastClickTime;

    public static UiUtil getInstance() {
        return instance;
    }

    /** Called on each click: true when it is the second click of a double click. */
    public synchronized boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean doubleClick = lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_MS;
        // The second click ends the pair, so a third quick click starts a new one.
        lastClickTime = doubleClick ? 0 : now;
        return doubleClick;
    }
}
