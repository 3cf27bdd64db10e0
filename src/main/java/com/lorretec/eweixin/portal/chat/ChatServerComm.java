/*
 * Builds read-index and mute requests carrying the current device ID, user ID and user voucher,
 * sends each through the shared call helper on a command proxy looked up by string id, and returns
 * the server's response. The helper runs a lambda that casts the proxy to its specific type and
 * fills a response holder. It maps the outcome to 0, -1 or -3 and, on a timeout or lost
 * connection, notifies the communicator manager. On a non-zero code, each public method replaces
 * the holder's value with a fresh response carrying that code in retCode, so callers check one
 * field for both server-side and local failures.
 */
package com.lorretec.eweixin.portal.chat;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;

import java.util.function.Consumer;

import KK.AppMessageManagerPrx;
import KK.GroupMessagePrx;
import KK.MessageSessionPrx;
import KK.P2PMessagePrx;
import KK.ReadAppMessageRequest;
import KK.ReadAppMessageResponse;
import KK.ReadAppMessageResponseHolder;
import KK.ReadGroupMessageRequest;
import KK.ReadGroupMessageResponse;
import KK.ReadGroupMessageResponseHolder;
import KK.ReadUserMessageRequest;
import KK.ReadUserMessageResponse;
import KK.ReadUserMessageResponseHolder;
import KK.SwitchMessageOffRequest;
import KK.SwitchMessageOffResponse;
import KK.SwitchMessageOffResponseHolder;
import KK.SwitchMessageOnRequest;
import KK.SwitchMessageOnResponse;
import KK.SwitchMessageOnResponseHolder;

/**
 * The chat's read-index and mute calls to the KK server. Each returns the server's response, or one with
 * retCode -1 when not connected and -3 when the call failed.
 */
public final class ChatServerComm {
    private static final String TAG = "ChatServerComm";

    /**
     * Every member is static, so no instance is ever made.
     */
    private ChatServerComm() {
    }

    /** Runs a call on the command proxy of id; 0 when it ran, -1 with no proxy, -3 when it failed (a lost link is reported). */
    private static int call(String id, Consumer<Object> call) {
        // The lambda casts this object itself, so the id passed in must name a proxy of the type
        // the lambda casts to; a ClassCastException is not an Ice.LocalException and would escape
        // uncaught.
        Object prx = CommunicatorManager.getInstance().getCmdIceProxy(id);
        if (prx == null) {
            return -1;
        }
        try {
            call.accept(prx);
            return 0;
        } catch (Ice.LocalException e) {
            // Any other Ice.LocalException is still logged and returns -3, but only these two link
            // failures trigger the failure notification.
            if (e instanceof Ice.TimeoutException || e instanceof Ice.ConnectionLostException) {
                CommunicatorManager.getInstance().notifyCommToServerFailed();
            }
            Log.error(TAG, id + " call failed", e);
            return -3;
        }
    }

    /**
     * Sends readIndex as maxMsgIdx for the session, the read position on the peer-to-peer message
     * proxy.
     */
    public static ReadUserMessageResponse readP2PMessage(int sessionID, int readIndex) {
        ReadUserMessageRequest req = new ReadUserMessageRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        req.sessionID = sessionID;
        req.maxMsgIdx = readIndex;
        ReadUserMessageResponseHolder holder = new ReadUserMessageResponseHolder();
        // On success the proxy call fills holder.value, and that response is returned as the
        // server sent it.
        int ret = call("KK.P2PMessage.ID", prx -> ((P2PMessagePrx) prx).readUserMessage(req, holder));
        // On -1 or -3 the holder is not relied on: with no proxy, for example, a new response with
        // retCode -1 is returned instead of holder.value.
        if (ret != 0) {
            holder.value = new ReadUserMessageResponse();
            holder.value.retCode = ret;
        }
        return holder.value;
    }

    public static ReadGroupMessageResponse readGroupMessage(int sessionID, int readIndex) {
        ReadGroupMessageRequest req = new ReadGroupMessageRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        req.sessionID = sessionID;
        req.maxMsgIdx = readIndex;
        ReadGroupMessageResponseHolder holder = new ReadGroupMessageResponseHolder();
        // Same pattern as the peer-to-peer read, but against the group message proxy id.
        int ret = call("KK.GroupMessage.ID", prx -> ((GroupMessagePrx) prx).readGroupMessage(req, holder));
        if (ret != 0) {
            holder.value = new ReadGroupMessageResponse();
            holder.value.retCode = ret;
        }
        return holder.value;
    }

    public static ReadAppMessageResponse readAppMessage(int sessionID, int readIndex) {
        ReadAppMessageRequest req = new ReadAppMessageRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        req.sessionID = sessionID;
        req.maxMsgIdx = readIndex;
        ReadAppMessageResponseHolder holder = new ReadAppMessageResponseHolder();
        // Here the proxy id names the app message service, and the lambda casts to the app message
        // manager proxy type.
        int ret = call("KK.AppMessage.ID", prx -> ((AppMessageManagerPrx) prx).readAppMessage(req, holder));
        if (ret != 0) {
            holder.value = new ReadAppMessageResponse();
            holder.value.retCode = ret;
        }
        return holder.value;
    }

    /** Mutes the session's messages on this user's phone. */
    public static SwitchMessageOffResponse switchSessionMsgNotifyOff(int sessionID) {
        SwitchMessageOffRequest req = new SwitchMessageOffRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        req.sessionID = sessionID;
        SwitchMessageOffResponseHolder holder = new SwitchMessageOffResponseHolder();
        // Muting and unmuting share the message session proxy id and differ only in the method
        // invoked.
        int ret = call("KK.MessageSession.ID", prx -> ((MessageSessionPrx) prx).switchMessageOff(req, holder));
        if (ret != 0) {
            holder.value = new SwitchMessageOffResponse();
            holder.value.retCode = ret;
        }
        return holder.value;
    }

    /**
     * Counterpart of switchSessionMsgNotifyOff: the same request fields, sent to switchMessageOn.
     */
    public static SwitchMessageOnResponse switchSessionMsgNotifyOn(int sessionID) {
        SwitchMessageOnRequest req = new SwitchMessageOnRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        req.sessionID = sessionID;
        SwitchMessageOnResponseHolder holder = new SwitchMessageOnResponseHolder();
        int ret = call("KK.MessageSession.ID", prx -> ((MessageSessionPrx) prx).switchMessageOn(req, holder));
        if (ret != 0) {
            holder.value = new SwitchMessageOnResponse();
            holder.value.retCode = ret;
        }
        return holder.value;
    }
}
