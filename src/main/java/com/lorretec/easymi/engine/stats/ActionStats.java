package com.lorretec.easymi.engine.stats;

/** One user action for the statistics: who, when, where and what. */
public class ActionStats {
    public enum SceneType {
        PORT
    }

    public enum SceneAction {
        AUTOLOGIN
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
}
