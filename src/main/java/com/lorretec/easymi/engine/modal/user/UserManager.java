package com.lorretec.easymi.engine.modal.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.broadcast.BroadcastSender;
import com.lorretec.easymi.engine.db.EngineDB;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface.ConnState;
import com.lorretec.easymi.engine.interfaceLayer.DEngineCallBack;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import KK.EUserPushState;
import KK.LoginRequest;
import KK.LoginResponse;
import KK.LoginResponseHolder;
import KK.LogoutRequest;
import KK.LogoutResponseHolder;
import KK.UserManagerPrx;

/**
 * The logged-in user and the accounts known on this device.
 * <p>
 * Online login asks the server; on success the account (id, names) and the SHA-256 of
 * user name + password are stored in the engine DB. Offline login checks the typed password
 * against that hash; the state is then OFFLINE_LOGIN and, as soon as the link is up, the same
 * credential logs in online in the background. Each state change is sent as the userStateChange
 * broadcast. A server refusal for an expired password, a departed user or an expired licence
 * (at login or pushed), or any refusal of the background login, drops the stored hash, so the
 * account cannot log in offline until it logs in online again.
 */
public class UserManager {
    private static final String TAG = "Engine.UserManager";

    /** Offline login: the account never logged in online on this device. */
    public static final int RET_NO_LOCAL_USER = -2;
    /** Offline login: no credential is stored for the account (or none may be used without a typed password). */
    public static final int RET_NO_CREDENTIAL = -3;
    /** Offline login: the password does not match; same number as the server's. */
    public static final int RET_WRONG_PASSWORD = 301;

    /** The server's codes that revoke the stored credential: password expired, user left, licence expired. */
    private static final int RET_PWD_EXPIRED = 303;
    private static final int RET_USER_LEAVE = 304;
    private static final int RET_LICENSE_EXPIRED = 305;

    private static final String USER_COLUMNS = "id, user_name, real_name, login_name_show, save_pwd, remember";

    private static UserManager instance;

    private User currUser;
    private User.UserState userState = User.UserState.NO_USER;
    private String userVoucher;
    private Map<String, String> userTokens = new HashMap<String, String>();
    /** The typed credential of an offline login, kept in memory to log in online once the link is up. */
    private User pendingOnlineUser;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public synchronized User getCurrUser() {
        return currUser;
    }

    /** The logged-in user's id; 0 when nobody is logged in. */
    public synchronized int getCurrUserID() {
        return currUser == null ? 0 : currUser.getUserId();
    }

    public synchronized User.UserState getUserState() {
        return userState;
    }

    /** The voucher of the online session; null when not logged in online. */
    public synchronized String getUserVoucher() {
        return userVoucher;
    }

    /** Cookies of the online session, cookie URL to cookie. */
    public synchronized Map<String, String> getUserTokens() {
        return userTokens;
    }

    public User getUserByID(int userId) {
        return queryUser("id = ?", "" + userId);
    }

    /** The account whose server name is userName. */
    public User getUserByUserName(String userName) {
        return queryUser("user_name = ?", userName);
    }

    /** The account logged in under this typed name (or with it as server name), case-insensitive. */
    public User getUserByLoginName(String loginName) {
        return queryUser("lower(login_name_show) = lower(?) OR lower(user_name) = lower(?)", loginName, loginName);
    }

    /** The accounts to offer in the login form, the last logged in first. */
    public User[] getRememberedUsers() {
        List<User> users = new ArrayList<User>();
        Cursor c = db().query(EngineDB.TABLE_USERS, USER_COLUMNS.split(", "), "remember = 1", null, null, null,
                "last_login DESC");
        try {
            while (c.moveToNext()) {
                users.add(readUser(c));
            }
        } finally {
            c.close();
        }
        return users.toArray(new User[0]);
    }

    /** Logs in at the server on a worker thread; the callback gets 0 and the User, or the error code. */
    public void loginOnline(final User user, final DEngineCallBack callBack) {
        new Thread("LoginOnline") {
            @Override
            public void run() {
                int ret = doLoginOnline(user, false);
                callBack.callBack(ret, ret == 0 ? getCurrUser() : null);
            }
        }.start();
    }

    /** Logs in against the stored credential on a worker thread; the callback gets 0 and the User, or the error code. */
    public void loginOffline(final User user, final DEngineCallBack callBack) {
        new Thread("LoginOffline") {
            @Override
            public void run() {
                int ret = doLoginOffline(user);
                callBack.callBack(ret, ret == 0 ? getCurrUser() : null);
            }
        }.start();
    }

    /** Ends the session at the server and locally on a worker thread; the callback gets 0. */
    public void logout(final DEngineCallBack callBack) {
        new Thread("Logout") {
            @Override
            public void run() {
                int userID = getCurrUserID();
                String voucher = getUserVoucher();
                UserManagerPrx prx = (UserManagerPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.UserManager.ID");
                if (prx != null && voucher != null) {
                    LogoutRequest req = new LogoutRequest();
                    req.deviceID = DeviceManager.getInstance().getDeviceID();
                    req.userID = userID;
                    req.userVoucher = voucher;
                    try {
                        prx.logout(req, new LogoutResponseHolder());
                    } catch (Ice.LocalException e) {
                        Log.error(TAG, "logout at the server failed", e);
                        CommunicatorManager.getInstance().notifyCommToServerFailed();
                    }
                }
                endSession(User.StateChangeReason.User);
                callBack.callBack(0, null);
            }
        }.start();
    }

    /** The link is up: an offline session logs in online in the background. */
    public void notifyConnected() {
        final User pending;
        synchronized (this) {
            pending = userState == User.UserState.OFFLINE_LOGIN ? pendingOnlineUser : null;
        }
        if (pending == null) {
            return;
        }
        new Thread("LoginOnlineBackground") {
            @Override
            public void run() {
                int ret = doLoginOnline(pending, true);
                Log.info(TAG, "background online login retCode " + ret);
                if (ret != 0 && ret != CommunicatorManager.RET_NOT_CONNECTED) {
                    // The server refused the stored credential.
                    clearCredential(pending.getUserId());
                    synchronized (UserManager.this) {
                        if (pendingOnlineUser == pending) {
                            endSession(reasonOf(ret));
                        }
                    }
                }
            }
        }.start();
    }

    /** The server pushed a state for a user; for the current user the session ends. */
    public void notifyUserStatePushed(int userID, EUserPushState state) {
        Log.info(TAG, "pushed user state " + userID + " " + state);
        if (userID == 0 || userID != getCurrUserID()) {
            return;
        }
        User.StateChangeReason reason;
        switch (state) {
            case Kicked:
                reason = User.StateChangeReason.Server;
                break;
            case PwdExpired:
                reason = User.StateChangeReason.PwdError;
                break;
            case LicenseExpired:
                reason = User.StateChangeReason.LicenseExpired;
                break;
            default:
                reason = User.StateChangeReason.UserLeave;
                break;
        }
        if (state != EUserPushState.Kicked) {
            clearCredential(userID);
        }
        endSession(reason);
    }

    /** background: the online login of an offline session's pending credential. */
    private int doLoginOnline(User user, boolean background) {
        UserManagerPrx prx = (UserManagerPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.UserManager.ID");
        if (prx == null) {
            return CommunicatorManager.RET_NOT_CONNECTED;
        }
        String name = user.getUserName() == null || user.getUserName().isEmpty() ? user.getLoginNameForShow() : user.getUserName();
        LoginRequest req = new LoginRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userName = name;
        req.passWord = user.getPassWord();
        req.loginType = user.getLoginType().ordinal();
        LoginResponseHolder holder = new LoginResponseHolder();
        try {
            prx.login(req, holder);
        } catch (Ice.LocalException e) {
            Log.error(TAG, "login at the server failed", e);
            CommunicatorManager.getInstance().notifyCommToServerFailed();
            return CommunicatorManager.RET_NOT_CONNECTED;
        }
        LoginResponse resp = holder.value;
        if (resp.retCode != 0) {
            Log.info(TAG, "login of " + name + " refused: " + resp.retCode);
            if (resp.retCode == RET_PWD_EXPIRED || resp.retCode == RET_USER_LEAVE || resp.retCode == RET_LICENSE_EXPIRED) {
                User known = getUserByLoginName(name);
                if (known != null) {
                    clearCredential(known.getUserId());
                }
            }
            return resp.retCode;
        }
        User u = new User();
        u.setUserId(resp.userID);
        u.setUserName(resp.userName);
        u.setUserRealName(resp.userRealName);
        u.setLoginNameForShow(user.getLoginNameForShow().isEmpty() ? resp.userName : user.getLoginNameForShow());
        u.setSavePassWord(user.isSavePassWord());
        u.setRememberUSerName(user.isRememberUserName());
        saveUser(u, hashPassword(resp.userName, user.getPassWord()));
        synchronized (this) {
            if (background && pendingOnlineUser != user) {
                // The offline session this login belonged to has ended.
                return 0;
            }
            currUser = u;
            userVoucher = resp.userVoucher;
            userTokens = resp.tokens == null ? new HashMap<String, String>() : resp.tokens;
            userState = User.UserState.ONLINE_LOGIN;
            pendingOnlineUser = null;
        }
        Log.info(TAG, "online login of " + resp.userName + " (" + resp.userID + ")");
        BroadcastSender.getInstance().sendUserStateChangeBC(User.UserState.ONLINE_LOGIN, User.StateChangeReason.User);
        return 0;
    }

    private int doLoginOffline(User user) {
        User stored = user.getUserName() == null || user.getUserName().isEmpty()
                ? getUserByLoginName(user.getLoginNameForShow()) : getUserByUserName(user.getUserName());
        if (stored == null) {
            return RET_NO_LOCAL_USER;
        }
        String hash = getPwdHash(stored.getUserId());
        String pwd = user.getPassWord();
        if (hash == null) {
            return RET_NO_CREDENTIAL;
        }
        // With no typed password this is the bound user's automatic login, which the stored
        // credential allows.
        if (pwd != null && !pwd.isEmpty() && !hash.equals(hashPassword(stored.getUserName(), pwd))) {
            return RET_WRONG_PASSWORD;
        }
        User pending = null;
        if (pwd != null && !pwd.isEmpty()) {
            pending = new User();
            pending.setUserId(stored.getUserId());
            pending.setUserName(stored.getUserName());
            pending.setPassWord(pwd);
            pending.setLoginNameForShow(stored.getLoginNameForShow());
            pending.setSavePassWord(stored.isSavePassWord());
            pending.setRememberUSerName(stored.isRememberUserName());
        }
        synchronized (this) {
            currUser = stored;
            userVoucher = null;
            userTokens = new HashMap<String, String>();
            userState = User.UserState.OFFLINE_LOGIN;
            pendingOnlineUser = pending;
        }
        Log.info(TAG, "offline login of " + stored.getUserName() + " (" + stored.getUserId() + ")");
        BroadcastSender.getInstance().sendUserStateChangeBC(User.UserState.OFFLINE_LOGIN, User.StateChangeReason.User);
        if (CommunicatorManager.getInstance().getCmdConnectState() == ConnState.CONNECT) {
            notifyConnected();
        }
        return 0;
    }

    /** Drops the session: NO_USER, and the userStateChange broadcast with the reason. */
    private void endSession(User.StateChangeReason reason) {
        synchronized (this) {
            currUser = null;
            userVoucher = null;
            userTokens = new HashMap<String, String>();
            userState = User.UserState.NO_USER;
            pendingOnlineUser = null;
        }
        Log.info(TAG, "session ended: " + reason);
        BroadcastSender.getInstance().sendUserStateChangeBC(User.UserState.NO_USER, reason);
    }

    /** The reason sent when the server refuses the background online login of an offline session. */
    private static User.StateChangeReason reasonOf(int retCode) {
        switch (retCode) {
            case RET_WRONG_PASSWORD:
            case RET_PWD_EXPIRED:
                return User.StateChangeReason.PwdError;
            case RET_USER_LEAVE:
                return User.StateChangeReason.UserLeave;
            case RET_LICENSE_EXPIRED:
                return User.StateChangeReason.LicenseExpired;
            default:
                return User.StateChangeReason.INTERNAL_ERROR;
        }
    }

    private static String hashPassword(String userName, String passWord) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((userName + passWord).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void saveUser(User u, String pwdHash) {
        ContentValues values = new ContentValues();
        values.put("id", u.getUserId());
        values.put("user_name", u.getUserName());
        values.put("real_name", u.getUserRealName());
        values.put("login_name_show", u.getLoginNameForShow());
        values.put("pwd_hash", pwdHash);
        values.put("remember", u.isRememberUserName() ? 1 : 0);
        values.put("save_pwd", u.isSavePassWord() ? 1 : 0);
        values.put("last_login", System.currentTimeMillis());
        db().insertWithOnConflict(EngineDB.TABLE_USERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String getPwdHash(int userId) {
        Cursor c = db().query(EngineDB.TABLE_USERS, new String[]{"pwd_hash"}, "id = ?", new String[]{"" + userId},
                null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private void clearCredential(int userId) {
        ContentValues values = new ContentValues();
        values.putNull("pwd_hash");
        db().update(EngineDB.TABLE_USERS, values, "id = ?", new String[]{"" + userId});
    }

    private User queryUser(String where, String... args) {
        Cursor c = db().query(EngineDB.TABLE_USERS, USER_COLUMNS.split(", "), where, args, null, null,
                "last_login DESC");
        try {
            return c.moveToFirst() ? readUser(c) : null;
        } finally {
            c.close();
        }
    }

    private static User readUser(Cursor c) {
        User u = new User();
        u.setUserId(c.getInt(0));
        u.setUserName(c.getString(1));
        u.setUserRealName(c.getString(2));
        u.setLoginNameForShow(c.getString(3));
        u.setSavePassWord(c.getInt(4) == 1);
        u.setRememberUSerName(c.getInt(5) == 1);
        return u;
    }

    private static SQLiteDatabase db() {
        return EngineDB.getInstance().getWritableDatabase();
    }
}
