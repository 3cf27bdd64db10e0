package com.lorretec.easymi.engine.interfaceLayer.bean.user;

/**
 * A user account: as read from the engine DB, or as filled in by the login form (then with the
 * typed password and the login options).
 */
public class User {
    /** How a login is submitted. */
    public enum LoginType {
        ONLINE_LOGIN, OFFLINE_LOGIN
    }

    /** The engine's login state; sent as the Serializable extra "easyMI.userState". */
    public enum UserState {
        NO_USER, ONLINE_LOGIN, OFFLINE_LOGIN
    }

    /** Why the login state changed; sent as the Serializable extra "easyMI.userStateChangeReason". */
    public enum StateChangeReason {
        Server, User, Timeout, PwdError, UserLeave, LicenseExpired, INTERNAL_ERROR, WHITE_LIST_ERR
    }

    private int userId;
    private String userName;
    private String userRealName;
    private String loginNameForShow;
    private String passWord;
    private boolean autoLogin;
    private boolean savePassWord;
    private boolean rememberUserName;
    private LoginType loginType = LoginType.ONLINE_LOGIN;

    public User() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** The account name the server knows. */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    /** The name as the user typed it; "" when none is set. */
    public String getLoginNameForShow() {
        return loginNameForShow == null ? "" : loginNameForShow;
    }

    public void setLoginNameForShow(String loginNameForShow) {
        this.loginNameForShow = loginNameForShow;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /** Whether a login without a typed password (the bound user's automatic login) is allowed. */
    public boolean isSavePassWord() {
        return savePassWord;
    }

    public void setSavePassWord(boolean savePassWord) {
        this.savePassWord = savePassWord;
    }

    /** Whether the account is offered in the login form's list. */
    public boolean isRememberUserName() {
        return rememberUserName;
    }

    public void setRememberUSerName(boolean rememberUserName) {
        this.rememberUserName = rememberUserName;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }
}
