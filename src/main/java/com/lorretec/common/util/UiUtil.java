package com.lorretec.common.util;

import android.os.SystemClock;

/** Click timing: tells a double click from single ones, and drops repeated taps. */
public class UiUtil {
    /** Two clicks closer than this make a double click. */
    private static final long DOUBLE_CLICK_MS = 500;

    private static UiUtil instance;

    /** A tap closer than this to the one before is a repeat. */
    private static final long CONTINUOUS_CLICK_MS = 800;

    private long lastClickTime;
    private long lastTapTime;

    public static synchronized UiUtil getInstance() {
        if (instance == null) {
            instance = new UiUtil();
        }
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

    /** Called on each tap: true when it comes too soon after the previous one (it is then ignored). */
    public synchronized boolean isContinuousClick() {
        long now = SystemClock.elapsedRealtime();
        boolean continuous = lastTapTime != 0 && now - lastTapTime < CONTINUOUS_CLICK_MS;
        if (!continuous) {
            lastTapTime = now;
        }
        return continuous;
    }
}
