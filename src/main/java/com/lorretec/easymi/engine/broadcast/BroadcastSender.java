package com.lorretec.easymi.engine.broadcast;

import android.content.Intent;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface.ConnState;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;

/**
 * The engine's event sender (not the portal's com.lorretec.eweixin.broadcast.BroadcastSender).
 * Every event is an app broadcast sent with the Constants.KK_BC_SECURE permission, which the
 * receivers register with. May be called from any thread.
 */
public class BroadcastSender {
    private static final String TAG = "Engine.BroadcastSender";

    public static final String ACTION_PREFIX = "EWeixin.KK.easyMI.";

    /** The command link's state changed; extra EXTRA_CMD_CONN_STATE (ConnState). */
    public static final String ACTION_CMD_CONN_STATE_CHANGE = ACTION_PREFIX + "cmdConnStateChange";
    public static final String EXTRA_CMD_CONN_STATE = "easyMI.cmdConnState";

    /** The user state changed; extras EXTRA_USER_STATE (User.UserState) and EXTRA_USER_STATE_CHANGE_REASON (User.StateChangeReason). */
    public static final String ACTION_USER_STATE_CHANGE = ACTION_PREFIX + "userStateChange";
    public static final String EXTRA_USER_STATE = "easyMI.userState";
    public static final String EXTRA_USER_STATE_CHANGE_REASON = "easyMI.userStateChangeReason";

    /** The server unlocked this device. */
    public static final String ACTION_DEVICE_UNLOCK = ACTION_PREFIX + "deviceUnLock";

    /** The global config was fetched from the server and stored. */
    public static final String ACTION_REFRESH_CONFIG_FROM_SERVER_SUCC = ACTION_PREFIX + "refreshConfigFromServerSucc";

    /** The device environment is bad (rooted); extra EXTRA_ROOT_CHECK_OFF (boolean) tells whether the root check is off. */
    public static final String ACTION_DEVICE_ROOTED = ACTION_PREFIX + "deviceRooted";
    public static final String EXTRA_ROOT_CHECK_OFF = "easyMI.rootCheckOff";

    private static BroadcastSender instance;

    private BroadcastSender() {
    }

    public static synchronized BroadcastSender getInstance() {
        if (instance == null) {
            instance = new BroadcastSender();
        }
        return instance;
    }

    public void sendDeviceRootedBC(boolean rootCheckOff) {
        Intent intent = new Intent(ACTION_DEVICE_ROOTED);
        intent.putExtra(EXTRA_ROOT_CHECK_OFF, rootCheckOff);
        send(intent);
    }

    public void sendCmdConnStateChangeBC(ConnState state) {
        Intent intent = new Intent(ACTION_CMD_CONN_STATE_CHANGE);
        intent.putExtra(EXTRA_CMD_CONN_STATE, state);
        send(intent);
    }

    public void sendUserStateChangeBC(User.UserState state, User.StateChangeReason reason) {
        Intent intent = new Intent(ACTION_USER_STATE_CHANGE);
        intent.putExtra(EXTRA_USER_STATE, state);
        intent.putExtra(EXTRA_USER_STATE_CHANGE_REASON, reason);
        send(intent);
    }

    public void sendDeviceUnLockBC() {
        send(new Intent(ACTION_DEVICE_UNLOCK));
    }

    public void sendRefreshConfigFromServerSuccBC() {
        send(new Intent(ACTION_REFRESH_CONFIG_FROM_SERVER_SUCC));
    }

    /** A session changed: the portal's session-change broadcast (EWeixinBroadcastSender.ACTION_SESSION_CHANGE). */
    public void sendSessionChangeBC(String localSessionId) {
        EWeixinBroadcastSender.getInstance().sendSessionChangeBC(localSessionId);
    }

    /** A message of the session changed: the portal's message-change broadcast. */
    public void sendSessionContentChangeBC(String localSessionId, int localMsgID) {
        EWeixinBroadcastSender.getInstance().sendMessageChangeBC(localSessionId, localMsgID);
    }

    private void send(Intent intent) {
        Log.debug(TAG, "send " + intent.getAction());
        EasyMIApplication.getInstance().sendBroadcast(intent, Constants.KK_BC_SECURE);
    }
}
