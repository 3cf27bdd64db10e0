package com.lorretec.easymi.was.webruntime;

import com.lorretec.easymi.engine.modal.user.UserManager;

/** Who a web app runs for: the logged-in user. */
public class WasContext {
    public int getUserID() {
        return UserManager.getInstance().getCurrUserID();
    }
}
