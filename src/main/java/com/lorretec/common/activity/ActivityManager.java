package com.lorretec.common.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** The app's activity stack, fed by ManagedActivity: finish all, back to root, the current screen. */
public class ActivityManager {
    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    synchronized void push(Activity activity) {
        activities.add(activity);
    }

    synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity getCurrActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Starts a screen from the current one. */
    public void startActivity(Intent intent) {
        Activity current = getCurrActivity();
        if (current != null) {
            current.startActivity(intent);
        }
    }

    public void finishAll() {
        for (Activity activity : snapshot()) {
            activity.finish();
        }
    }

    private synchronized List<Activity> snapshot() {
        return new ArrayList<Activity>(activities);
    }
}
