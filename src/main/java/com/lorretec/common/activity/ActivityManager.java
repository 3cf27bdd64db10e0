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

    /**
     * Finishes every screen above the root: the first screen of the stack that the launcher did
     * not start (the launcher's entry screen closes itself when it shows again).
     */
    public void backToRoot() {
        List<Activity> all = snapshot();
        int root = 0;
        while (root < all.size() - 1 && all.get(root).getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            root++;
        }
        for (int i = all.size() - 1; i > root; i--) {
            all.get(i).finish();
        }
    }

    private synchronized List<Activity> snapshot() {
        return new ArrayList<Activity>(activities);
    }
}
