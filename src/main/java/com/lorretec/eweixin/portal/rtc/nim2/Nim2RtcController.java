/*
 * Keeps the state of the one running call on the NERtc SDK and passes the SDK's events to
 * whichever NimContainer is registered. Nim2RtcManager calls init with the account. A screen then
 * calls registerNimContainer and startRtc, and the joinChannel answer arrives in onJoinChannel.
 * That answer starts the per-second timer and, in P2P rooms, the no-answer timeout, both posted on
 * the main-thread handler. The join, leave and video callbacks update the member tiles from
 * getRoomData in place, finding them by mapping the SDK uid to an account through RtcModule's
 * current room. releaseRoom ends one call and resets its state; release and quit shut the SDK
 * down.
 */
package com.lorretec.eweixin.portal.rtc.nim2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.rtc.RtcAccount;
import com.lorretec.eweixin.portal.rtc.RtcModule;
import com.lorretec.eweixin.portal.rtc.RtcRoom;
import com.lorretec.eweixin.portal.rtc.RtcRoomMember;
import com.lorretec.eweixin.portal.rtc.nim2.floatWin.RtcFloatWindowManager;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The running call: joins and leaves the SDK's channel (the room's UUID), keeps the members' state
 * and the local mic, speaker and camera settings, counts the call time, and passes the SDK's events
 * to the screen showing the call (the call screen or the floating window).
 */
public class Nim2RtcController implements NERtcCallback {
    private static final String TAG = "Nim2RtcController";
    /** A P2P call nobody answers ends after this long. */
    private static final long NO_ANSWER_MS = 45000;

    /** What shows the call: Nim2RtcActivity or Nim2FloatWindowView. */
    public interface NimContainer {
        void onJoinSuccess();

        void onJoinFailed(int code, Throwable e);

        void onUserJoined(String account);

        /** account, or "cancel" when the called user did not answer. */
        void onUserLeave(String account);

        void onVideoOn(String account);

        void onVideoOff(String account);

        void notifyTimer(String time);

        void onAudioVolume(Map<String, Integer> volumeMap);

        void networkQuality(int uid, int txQuality, int rxQuality);

        /** closeType above 0: close after a short delay. */
        void destroy(int closeType);
    }

    private static Nim2RtcController instance;

    /**
     * Runs the timer, the no-answer task and the delayed release on one queue, so cancelTimerTask
     * can remove the first two.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * True from a successful init until release; guards NERtcEx.release and checkNimLoginState.
     */
    private boolean sdkReady;
    /**
     * Null before registerNimContainer and after releaseRoom; every callback checks it before use.
     */
    private NimContainer container;
    /**
     * Set by toRtcRoomUI or startRtc and reused by switchActivity to reopen the call screen.
     */
    private String joinToken;
    /**
     * Set only by a successful onJoinChannel or setInNimRoom; releaseRoom leaves the channel only
     * while it is true.
     */
    private boolean inNimRoom;
    /**
     * noAnswerTask ends the call only while this is false.
     */
    private boolean otherSideJoined;
    private String p2pOtherSideAccount;
    private boolean mainSurfaceLive;
    /**
     * Cached tiles from getRoomData; null until they are built and again after releaseRoom.
     */
    private List<Nim2RtcItem> roomData;
    private boolean speakerMode;
    private boolean muteLocalAudio;
    private boolean muteLocalVideo;
    private long joinTime;

    public static synchronized Nim2RtcController getInstance() {
        if (instance == null) {
            instance = new Nim2RtcController();
        }
        return instance;
    }

    /** Starts the SDK for the account; 0 or the SDK's error code. */
    int init(Context context, RtcAccount account) {
        // The application context is kept so it outlives any activity; starting screens from it
        // needs FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        try {
            // Registers this controller as the SDK callback, so the events below arrive here;
            // sdkReady stays false when init throws.
            NERtcEx.getInstance().init(this.context, account.getAppKey(), this, new NERtcOption());
        } catch (Exception e) {
            Log.error(TAG, "sdk init failed", e);
            return -1;
        }
        sdkReady = true;
        return 0;
    }

    void quit(int delay) {
        // delay is in milliseconds, and release runs later on the main thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                release();
            }
        }, delay);
    }

    void release() {
        // Only the SDK and the timers are shut down here; releaseRoom leaves the channel and
        // resets the call's fields.
        if (sdkReady) {
            NERtcEx.getInstance().release();
            sdkReady = false;
        }
        inNimRoom = false;
        cancelTimerTask();
    }

    void setJoinToken(String joinToken) {
        this.joinToken = joinToken;
    }

    public void registerNimContainer(Context context, NimContainer container) {
        // The context argument is not kept, and the new container replaces any earlier one.
        this.container = container;
    }

    public boolean isInNimRoom() {
        return inNimRoom;
    }

    public void setInNimRoom(boolean inNimRoom) {
        this.inNimRoom = inNimRoom;
    }

    /** Logged in when the user has a call account and the SDK started with it. */
    public void checkNimLoginState(Nim2RtcManager.NimLoginCallBack callBack) {
        if (sdkReady && RtcModule.getInstance().getCurrentAccount() != null) {
            callBack.loginSuccess();
        } else {
            callBack.loginFailed(900, "no call account");
        }
    }

    /** Joins the current room's channel with the token; the SDK answers in onJoinChannel. */
    public void startRtc(String joinToken) {
        // RtcModule must have a current room before this call; its media type decides whether the
        // camera is enabled.
        RtcRoom room = RtcModule.getInstance().getCurrentRoom();
        this.joinToken = joinToken;
        NERtcEx rtc = NERtcEx.getInstance();
        rtc.enableLocalAudio(true);
        rtc.enableLocalVideo(room.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.VIDEO);
        if (room.getRoomType() == RtcRoom.ROOM_TYPE.P2P && p2pOtherSideAccount == null) {
            // Known before the other side joins, so a floating window opened meanwhile can show it.
            p2pOtherSideAccount = accountOf(room.otherSideUserId);
        }
        // The room's UUID is the channel name and the user id is the SDK uid, which lets accountOf
        // map uids back; a nonzero result is an immediate refusal, otherwise the outcome comes in
        // onJoinChannel.
        int result = rtc.joinChannel(joinToken, room.getRoomUUID(), UserManager.getInstance().getCurrUserID());
        if (result != 0 && container != null) {
            container.onJoinFailed(result, null);
        }
    }

    public boolean isMainSurfaceLive() {
        return mainSurfaceLive;
    }

    public void setP2pOtherSideAccount(String account) {
        p2pOtherSideAccount = account;
    }

    public String getP2pOtherSideAccount() {
        return p2pOtherSideAccount;
    }

    public Nim2RtcItem getItemData(String account) {
        int index = getItemIndex(account);
        return index < 0 ? null : roomData.get(index);
    }

    public int getItemIndex(String account) {
        // Linear search: a null list, or an account that no tile has (null included), gives -1.
        for (int i = 0; roomData != null && i < roomData.size(); i++) {
            if (roomData.get(i).account.equals(account)) {
                return i;
            }
        }
        return -1;
    }

    /** The room's member tiles, the user's own last; kept while the call runs. */
    public List<Nim2RtcItem> getRoomData(ArrayList<String> accounts) {
        // Once the list is built, the accounts argument is ignored until releaseRoom clears the
        // cache.
        if (roomData != null) {
            return roomData;
        }
        RtcRoom room = RtcModule.getInstance().getCurrentRoom();
        // Needs RtcModule's account and every listed account in room.roomMembers; a missing member
        // throws NullPointerException at getUserId.
        String own = RtcModule.getInstance().getCurrentAccount().getRtcAccount();
        List<Nim2RtcItem> items = new ArrayList<Nim2RtcItem>();
        Nim2RtcItem self = null;
        for (String account : accounts) {
            RtcRoomMember member = room.roomMembers.get(account);
            Nim2RtcItem item = new Nim2RtcItem();
            item.account = account;
            item.pid = member.getUserId();
            item.type = member.getUserId() == room.getCreater() ? 0 : 1;
            if (account.equals(own)) {
                self = item;
            } else {
                items.add(item);
            }
        }
        // The user's own tile goes last: accounts [me, b, c] give tiles [b, c, me].
        if (self != null) {
            items.add(self);
        }
        roomData = items;
        return roomData;
    }

    public void updateRoomData(List<Nim2RtcItem> roomData) {
        this.roomData = roomData;
    }

    public boolean getSpeakerMode() {
        return speakerMode;
    }

    public void setSpeaker(boolean on) {
        // The flag mirrors the SDK setting so a newly shown screen can restore its button;
        // releaseRoom resets it and the two mute flags to false.
        speakerMode = on;
        NERtcEx.getInstance().setSpeakerphoneOn(on);
    }

    public boolean getMuteLocalAudio() {
        return muteLocalAudio;
    }

    public void muteLocalAudio(boolean mute) {
        muteLocalAudio = mute;
        NERtcEx.getInstance().muteLocalAudioStream(mute);
    }

    public boolean getMuteLocalVideo() {
        return muteLocalVideo;
    }

    public void muteLocalVideo(boolean mute) {
        muteLocalVideo = mute;
        NERtcEx.getInstance().muteLocalVideoStream(mute);
    }

    public void switchCamera() {
        NERtcEx.getInstance().switchCamera();
    }

    public void switchFloatWindow() {
        RtcFloatWindowManager.createSmallWindow(context);
    }

    /** Back from the floating window to the call screen. */
    public void switchActivity() {
        // Rebuilds the call screen's intent from the current room and the saved joinToken;
        // NEW_TASK is needed because context is the application context.
        Intent intent = new Intent(context, Nim2RtcActivity.class);
        intent.putExtra("room", RtcModule.getInstance().getCurrentRoom());
        intent.putExtra("joinToken", joinToken);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Leaves the channel and forgets the call. */
    public void releaseRoom(RtcRoom room) {
        // Timers are cancelled first, so neither the ticker nor noAnswerTask fires for a call that
        // is gone.
        cancelTimerTask();
        if (inNimRoom) {
            NERtcEx.getInstance().leaveChannel();
        }
        inNimRoom = false;
        otherSideJoined = false;
        container = null;
        roomData = null;
        p2pOtherSideAccount = null;
        mainSurfaceLive = false;
        speakerMode = false;
        muteLocalAudio = false;
        muteLocalVideo = false;
        // Compared by reference, so a late release of the old room does not clear a newer room
        // that RtcModule set meanwhile.
        if (RtcModule.getInstance().getCurrentRoom() == room) {
            RtcModule.getInstance().setCurrentRoom(null);
        }
    }

    public void cancelTimerTask() {
        mainHandler.removeCallbacks(timerTask);
        mainHandler.removeCallbacks(noAnswerTask);
    }

    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Seconds since the join, shown as HH:MM:SS: 3725 s gives 01:02:05; hours are not
            // wrapped, so past 99 they take more digits.
            long s = (System.currentTimeMillis() - joinTime) / 1000;
            if (container != null) {
                container.notifyTimer(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
            }
            // Reposts itself every second until cancelTimerTask removes it.
            mainHandler.postDelayed(this, 1000);
        }
    };

    private final Runnable noAnswerTask = new Runnable() {
        @Override
        public void run() {
            RtcRoom room = RtcModule.getInstance().getCurrentRoom();
            // Tells the server the user left and gives the screen "cancel"; this task does not
            // leave the channel itself.
            if (room != null && !otherSideJoined) {
                RtcModule.getInstance().leaveConversation(room.getRoomId());
                if (container != null) {
                    container.onUserLeave("cancel");
                }
            }
        }
    };

    private String accountOf(long uid) {
        RtcRoom room = RtcModule.getInstance().getCurrentRoom();
        // The uid is the user id passed to joinChannel, cast back to int; the result is null with
        // no room or an unknown uid.
        RtcRoomMember member = room == null ? null : room.roomMembersByUserId.get((int) uid);
        return member == null ? null : member.getRtcAccount();
    }

    /*------------------------------------ SDK callbacks -----------------------------------*/

    @Override
    public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
        // With no container the answer is dropped entirely: inNimRoom stays false and no timer
        // starts.
        if (container == null) {
            return;
        }
        if (result != 0) {
            container.onJoinFailed(result, null);
            return;
        }
        inNimRoom = true;
        // The user's own tile is marked as in the room, with video on only in a video room.
        Nim2RtcItem self = getItemData(RtcModule.getInstance().getCurrentAccount().getRtcAccount());
        if (self != null) {
            self.state = 1;
            self.videoLive = RtcModule.getInstance().getCurrentRoom().getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.VIDEO;
        }
        joinTime = System.currentTimeMillis();
        mainHandler.post(timerTask);
        if (RtcModule.getInstance().getCurrentRoom().getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            // Only P2P calls time out: after 45 s with no member joined, noAnswerTask ends the
            // call.
            mainHandler.postDelayed(noAnswerTask, NO_ANSWER_MS);
        }
        container.onJoinSuccess();
    }

    /**
     * The leave result is not used; releaseRoom resets the per-call state.
     */
    @Override
    public void onLeaveChannel(int result) {
    }

    @Override
    public void onUserJoined(long uid) {
        // Unknown uids are dropped; the earlier lookup simply returns null for a null account.
        String account = accountOf(uid);
        Nim2RtcItem item = getItemData(account);
        if (account == null) {
            return;
        }
        // Any known member joining cancels the no-answer timeout.
        otherSideJoined = true;
        mainHandler.removeCallbacks(noAnswerTask);
        if (item != null) {
            item.state = 1;
        }
        if (container != null) {
            container.onUserJoined(account);
        }
    }

    @Override
    public void onUserLeave(long uid, int reason) {
        String account = accountOf(uid);
        Nim2RtcItem item = getItemData(account);
        if (account == null) {
            return;
        }
        // otherSideJoined is not reset here, so the timeout does not restart after someone leaves.
        if (item != null) {
            item.state = 0;
            item.videoLive = false;
        }
        if (container != null) {
            container.onUserLeave(account);
        }
    }

    @Override
    public void onUserVideoStart(long uid, int maxProfile) {
        videoChanged(uid, true);
    }

    @Override
    public void onUserVideoStop(long uid) {
        videoChanged(uid, false);
    }

    private void videoChanged(long uid, boolean live) {
        String account = accountOf(uid);
        Nim2RtcItem item = getItemData(account);
        if (account == null) {
            return;
        }
        if (item != null) {
            item.videoLive = live;
        }
        // Follows the latest video event of any member, not of one member in particular.
        mainSurfaceLive = live;
        if (container != null) {
            if (live) {
                container.onVideoOn(account);
            } else {
                container.onVideoOff(account);
            }
        }
    }

    @Override
    public void onDisconnect(int reason) {
        Log.error(TAG, "disconnected: " + reason);
        if (container != null) {
            // Type 1 asks the container to close after a short delay; no call state is reset here.
            container.destroy(1);
        }
    }
}
