package com.lorretec.easymi.engine.modal.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.lorretec.common.config.Config;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.broadcast.BroadcastSender;
import com.lorretec.easymi.engine.interfaceLayer.DeviceManagerInterface.DeviceAuthedFlag;

import java.io.File;

import KK.AuthDeviceRequest;
import KK.AuthDeviceResponseHolder;
import KK.DeviceManagerPrx;
import KK.GetDeviceStateRequest;
import KK.GetDeviceStateResponse;
import KK.GetDeviceStateResponseHolder;

/**
 * This device's identity and its standing with the KK server: the device id the server gave at
 * authorisation, the device state, the lock and the bound users (all kept in SharedPreferences,
 * refreshed at each connection and by the server's pushes), and the index endpoint.
 * The device code is Settings.Secure.ANDROID_ID.
 */
public class DeviceManager {
    private static final String TAG = "Engine.Device";

    private static final String PREFS = "engine_device";
    private static final String KEY_DEVICE_ID = "deviceID";
    private static final String KEY_STATE = "state";
    private static final String KEY_LOCKED = "locked";
    private static final String KEY_BIND_USERS = "bindUsers";
    private static final String KEY_INDEX_ENDPOINT = "indexEndpoint";
    private static final String KEY_USER_DOMAIN = "userDomain";

    /** The server's state number for a device it does not authorise. */
    private static final int STATE_NOT_AUTHED = 1;

    private static DeviceManager instance;

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /** The id the server gave this device; 0 while it is not authorised. */
    public int getDeviceID() {
        return prefs().getInt(KEY_DEVICE_ID, 0);
    }

    private String getDeviceCode() {
        return Settings.Secure.getString(EasyMIApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The user bound to this device (the first the server lists), as text; null when none. */
    public String getDeviceUserId() {
        int[] users = getDeviceBindUsers(getDeviceID());
        if (users == null || users.length == 0) {
            return null;
        }
        return "" + users[0];
    }

    /** The users the server binds to the device; null when not known, empty when none. */
    public int[] getDeviceBindUsers(int deviceID) {
        String list = prefs().getString(KEY_BIND_USERS, null);
        if (list == null || deviceID != getDeviceID()) {
            return null;
        }
        if (list.isEmpty()) {
            return new int[0];
        }
        String[] parts = list.split(",");
        int[] users = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            users[i] = Integer.parseInt(parts[i]);
        }
        return users;
    }

    /** The corporate logo under the app dir; null when there is none. */
    public String getCorpLogoFilepath() {
        File logo = new File(Constants.ROOTDIR + "corp/logo.png");
        return logo.exists() ? logo.getAbsolutePath() : null;
    }

    /** The stored index endpoint ("tcp -p <port> -h <host>"), else the packaged one. */
    public String getIndexEndPoint() {
        String point = prefs().getString(KEY_INDEX_ENDPOINT, null);
        if (point == null) {
            point = Config.getInstance().getMoudle("Engine").getStringItem("indexEndpoint", null);
        }
        return point;
    }

    public void saveIndexEndPoint(String point) {
        prefs().edit().putString(KEY_INDEX_ENDPOINT, point).commit();
    }

    /** The user domain sent with the authorisation request; null when none is set. */
    public String getUserDomain() {
        return prefs().getString(KEY_USER_DOMAIN, null);
    }

    /** The stored device state; DEVICE_NOT_AUTHED until the server authorised this device. */
    public DeviceAuthedFlag isDeviceAuthed() {
        int state = prefs().getInt(KEY_STATE, STATE_NOT_AUTHED);
        if (getDeviceID() <= 0 || state < 0 || state >= DeviceAuthedFlag.values().length) {
            return DeviceAuthedFlag.DEVICE_NOT_AUTHED;
        }
        return DeviceAuthedFlag.values()[state];
    }

    public boolean isDeviceLocked() {
        return prefs().getBoolean(KEY_LOCKED, false);
    }

    /**
     * Asks the server to authorise this device; on success stores the device id and reads the
     * device state, else the device is not authorised.
     *
     * @return the server's retCode (0 = authorised)
     * @throws Ice.LocalException when the server cannot be reached
     */
    public int authDevice(DeviceManagerPrx prx) {
        AuthDeviceRequest req = new AuthDeviceRequest();
        req.deviceCode = getDeviceCode();
        req.userDomain = getUserDomain();
        AuthDeviceResponseHolder holder = new AuthDeviceResponseHolder();
        prx.authDevice(req, holder);
        int ret = holder.value.retCode;
        Log.info(TAG, "authDevice retCode " + ret + " deviceID " + holder.value.deviceID);
        if (ret == 0) {
            prefs().edit().putInt(KEY_DEVICE_ID, holder.value.deviceID).commit();
            refreshDeviceState(prx);
        } else {
            prefs().edit().putInt(KEY_DEVICE_ID, 0).putInt(KEY_STATE, STATE_NOT_AUTHED).commit();
        }
        return ret;
    }

    /**
     * Reads the device state, lock and bound users from the server and stores them.
     *
     * @throws Ice.LocalException when the server cannot be reached
     */
    public void refreshDeviceState(DeviceManagerPrx prx) {
        GetDeviceStateRequest req = new GetDeviceStateRequest();
        req.deviceID = getDeviceID();
        req.deviceCode = getDeviceCode();
        GetDeviceStateResponseHolder holder = new GetDeviceStateResponseHolder();
        prx.getDeviceState(req, holder);
        GetDeviceStateResponse resp = holder.value;
        if (resp.retCode != 0) {
            Log.error(TAG, "getDeviceState retCode " + resp.retCode);
            return;
        }
        StringBuilder users = new StringBuilder();
        if (resp.bindUsers != null) {
            for (int i = 0; i < resp.bindUsers.length; i++) {
                users.append(i == 0 ? "" : ",").append(resp.bindUsers[i]);
            }
        }
        prefs().edit().putInt(KEY_STATE, resp.state).putString(KEY_BIND_USERS, users.toString()).commit();
        Log.info(TAG, "device state " + resp.state + " locked " + resp.locked + " bindUsers " + users);
        setLocked(resp.locked);
    }

    /** The server locked or unlocked this device. */
    public void notifyDeviceLock(int deviceID, boolean locked) {
        if (deviceID == getDeviceID()) {
            setLocked(locked);
        }
    }

    /** Stores the lock; an unlock is sent as the deviceUnLock broadcast. */
    private void setLocked(boolean locked) {
        boolean wasLocked = isDeviceLocked();
        prefs().edit().putBoolean(KEY_LOCKED, locked).commit();
        if (wasLocked && !locked) {
            BroadcastSender.getInstance().sendDeviceUnLockBC();
        }
    }

    private SharedPreferences prefs() {
        return EasyMIApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
