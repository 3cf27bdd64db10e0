package com.lorretec.easymi;

import com.lorretec.easymi.engine.modal.user.UserManager;

/** The owner of the per-user DB: currUserID is the logged-in user's id (0 when none), refreshed at each getInstance(). */
public class DBManager {
    private static DBManager instance;
    public int currUserID;

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        instance.currUserID = UserManager.getInstance().getCurrUserID();
        return instance;
    }
}
