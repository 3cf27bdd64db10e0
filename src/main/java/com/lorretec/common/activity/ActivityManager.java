package com.lorretec.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/** The app's activity stack, fed by ManagedActivity: finish all, back to root, the current screen. */
public class ActivityManager {
    /** Local broadcast of a screen event; extras EXTRA_ACTIVITY_EVENT (ActivityEvent) and EXTRA_ACTIVITY_TAG. */
    public static final String ACTION_ACTIVITY_EVENT = "kk.activityevent";
    public static final String EXTRA_ACTIVITY_EVENT = "activityEvent";
    public static final String EXTRA_ACTIVITY_TAG = "activityTag";

    /** A screen during which the inactivity timeout is suspended (a call) opens or closes. */
    public enum ActivityEvent {
        ENTER_NOT_TIMEOUT_VIEW,
        EXIT_NOT_TIMEOUT_VIEW
    }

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

    /** The stack position of the first screen of this class, -1 when there is none. */
    public synchronized int findObjectIndex(Class<?> type) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getClass() == type) {
                return i;
            }
        }
        return -1;
    }

    /** Tells the inactivity timer that the screen tagged tag opened or closed. */
    public static void sendActivityEventBC(Context context, ActivityEvent event, String tag) {
        Intent intent = new Intent(ACTION_ACTIVITY_EVENT);
        intent.putExtra(EXTRA_ACTIVITY_EVENT, event);
        intent.putExtra(EXTRA_ACTIVITY_TAG, tag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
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
