package com.lorretec.easymi.portal.user;

import com.lorretec.easymi.engine.interfaceLayer.DEngineCallBack;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.user.UserManager;

/** The portal's login front end over the engine's UserManager. */
public class UserModule {
    private static UserModule instance;

    private UserModule() {
    }

    public static synchronized UserModule getInstance() {
        if (instance == null) {
            instance = new UserModule();
        }
        return instance;
    }

    public User getCurrUser() {
        return UserManager.getInstance().getCurrUser();
    }

    /** The logged-in user's id; 0 when nobody is logged in. */
    public int getCurrUserID() {
        return UserManager.getInstance().getCurrUserID();
    }

    /** The accounts the login form offers, the last logged in first; never null. */
    public User[] getRememberNameUsers() {
        return UserManager.getInstance().getRememberedUsers();
    }

    /** The id of the account known under this typed name; 0 when none is known. */
    public int getUserIdByName(String name) {
        User u = UserManager.getInstance().getUserByLoginName(name);
        return u == null ? 0 : u.getUserId();
    }

    /**
     * Logs in at the server. The callback (on a worker thread) gets 0 and the User, or the
     * server's code (hint group 20001), or -1 when the server cannot be reached.
     */
    public void loginOnline(User user, DEngineCallBack callBack) {
        UserManager.getInstance().loginOnline(user, callBack);
    }

    /**
     * Logs in against the credential stored at the last online login. The callback (on a worker
     * thread) gets 0 and the User, or a code of hint group 20002.
     */
    public void loginOffline(User user, DEngineCallBack callBack) {
        UserManager.getInstance().loginOffline(user, callBack);
    }
}
