package com.lorretec.eweixin.portal.rtc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.OnlineLoginModule;
import com.lorretec.eweixin.portal.messageStack.MessageStack;
import com.lorretec.eweixin.portal.messageStack.Req;
import com.lorretec.eweixin.portal.messageStack.Rsp;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.selnotix.kkplus.R;

import java.util.Map;

/**
 * Audio and video calls: on each online login it gets the user's call account, starts the call
 * SDK and asks the server for a call the user is called to, whose call screen it then opens. It
 * places the user's calls and tells the server when the user leaves one.
 */
public class RtcModule extends OnlineLoginModule {
    private static final String TAG = "RtcModule";
    private static final String IMPL = "nim2";

    private static RtcModule instance;

    private IRtcManager rtcManager;
    private RtcAccount currentAccount;
    private RtcRoom currentRoom;
    /** Whether an incoming call waits for the app's screen; the chat clears it once it opened a session's screen. */
    private boolean waitFlag;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RtcModule() {
        super("RtcLogin");
    }

    @Override
    protected void onOnlineLogin() {
        onLogin();
    }

    public static synchronized RtcModule getInstance() {
        if (instance == null) {
            instance = new RtcModule();
        }
        return instance;
    }

    @Override
    public void release() {
        super.release();
        synchronized (this) {
            if (rtcManager != null) {
                rtcManager.sdkQuit(0);
                rtcManager.release();
                rtcManager = null;
            }
            currentAccount = null;
            currentRoom = null;
        }
    }

    /** The call account, the SDK, then the call the user is called to, if any. */
    private void onLogin() {
        synchronized (this) {
            // A new login may be another user's.
            currentAccount = null;
        }
        IRtcManager manager = account();
        if (manager == null) {
            return;
        }
        RtcGetOnGoingRsp rsp = (RtcGetOnGoingRsp) MessageStack.getInstance()
                .send(new RtcGetOnGoingReq(UserManager.getInstance().getCurrUserID()));
        if (rsp.errorCode != 0 || rsp.rtcRoom == null || rsp.onGoingType != 1) {
            return;
        }
        Log.info(TAG, "called to room " + rsp.rtcRoom.getRoomId());
        openRoom(manager, rsp.rtcRoom);
    }

    /** The manager with the user's account and a started SDK; null when the account can't be had. */
    private synchronized IRtcManager account() {
        if (context == null) {
            return null;
        }
        if (rtcManager == null) {
            rtcManager = RtcImplFactory.getRtcImpl(IMPL, context);
        }
        if (currentAccount == null) {
            int userId = UserManager.getInstance().getCurrUserID();
            ResultObj<RtcAccount> account = rtcManager.getAccount(userId);
            if (!account.isSuccess()) {
                Log.error(TAG, rtcManager.getAccountRegFailed() + " " + account.code);
                return null;
            }
            if (rtcManager.sdkInit(context, account.data, null) != 0) {
                return null;
            }
            currentAccount = account.data;
        }
        return rtcManager;
    }

    /** Calls the user userId: makes the room and opens its call screen (off the main thread). */
    public void startP2PCall(final int userId, final RtcRoom.ROOM_MEDIA_TYPE mediaType) {
        new Thread("RtcCall") {
            @Override
            public void run() {
                IRtcManager manager = account();
                ResultObj<RtcRoom> room = manager == null ? null : manager.createRoom(
                        UserManager.getInstance().getCurrUserID(), RtcRoom.ROOM_TYPE.P2P, mediaType, String.valueOf(userId));
                if (room == null || !room.isSuccess()) {
                    showError(room == null ? Rsp.ERR_NETWORK : room.code);
                    return;
                }
                openRoom(manager, room.data);
            }
        }.start();
    }

    private void openRoom(final IRtcManager manager, final RtcRoom room) {
        final ResultObj<Map<String, Object>> join = manager.joinRoom(UserManager.getInstance().getCurrUserID(), currentAccount);
        if (!join.isSuccess()) {
            showError(join.code);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                manager.toRtcRoomUI(room, join.data);
            }
        });
    }

    private void showError(final int code) {
        final Context c = context;
        if (c == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CustemToast.showToast(c, c.getString(R.string.m02_rtc_error_tip_900) + "(" + code + ")");
            }
        });
    }

    public synchronized void setWaitFlag(boolean waitFlag) {
        this.waitFlag = waitFlag;
    }

    public synchronized RtcAccount getCurrentAccount() {
        return currentAccount;
    }

    public synchronized void setCurrentRoom(RtcRoom room) {
        currentRoom = room;
    }

    public synchronized RtcRoom getCurrentRoom() {
        return currentRoom;
    }

    /** Tells the server the user left the room (hang-up or the other side left). */
    public void leaveConversation(int roomId) {
        sendRoomState("rtc/leave", roomId);
    }

    /** Tells the server the user could not join the room, so it is no longer counted as in it. */
    public void resetConversationState(int roomId) {
        sendRoomState("rtc/reset", roomId);
    }

    private void sendRoomState(final String path, final int roomId) {
        final int userId = UserManager.getInstance().getCurrUserID();
        new Thread("RtcRoomState") {
            @Override
            public void run() {
                Req req = new Req() {
                    {
                        url = path;
                        rspClass = Rsp.class;
                    }
                };
                req.setParam("roomId", roomId);
                req.setParam("userId", userId);
                MessageStack.getInstance().send(req);
            }
        }.start();
    }
}
