package com.lorretec.easymi.engine.stats;

import com.lorretec.easymi.engine.modal.user.UserManager;

/** One user action for the statistics: who, when, where and what. */
public class ActionStats {
    public enum SceneType {
        PORT, SETUP
    }

    public enum SceneAction {
        AUTOLOGIN, UPGRADE
    }

    public final int userId;
    /** The time in ms since the epoch, as text. */
    public final String timeMs;
    public final SceneType sceneType;
    public final SceneAction sceneAction;
    public final String extra1;
    public final String extra2;

    public ActionStats(int userId, String timeMs, SceneType sceneType, SceneAction sceneAction, String extra1, String extra2) {
        this.userId = userId;
        this.timeMs = timeMs;
        this.sceneType = sceneType;
        this.sceneAction = sceneAction;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    /** An action of the current user, now. */
    public ActionStats(SceneType sceneType, SceneAction sceneAction, String extra1, String extra2) {
        this(UserManager.getInstance().getCurrUserID(), "" + System.currentTimeMillis(), sceneType, sceneAction, extra1, extra2);
    }
}
