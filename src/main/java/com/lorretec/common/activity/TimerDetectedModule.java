package com.lorretec.common.activity;

/** The inactivity timer behind the gesture lock. */
public class TimerDetectedModule {
    private static TimerDetectedModule instance;

    /** True while the user is setting a gesture password; screens that would cover it close. */
    public boolean isSettingGesturePwd;

    /** When the user last acted; the inactivity timeout counts from it. */
    private long userTime;

    public static synchronized TimerDetectedModule getInstance() {
        if (instance == null) {
            instance = new TimerDetectedModule();
        }
        return instance;
    }

    public synchronized void updateUserTime(long millis) {
        userTime = millis;
    }
}
