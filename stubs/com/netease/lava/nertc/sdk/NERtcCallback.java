package com.netease.lava.nertc.sdk;

/** Stand-in for the NERtc SDK's engine callback (the members this app uses). */
public interface NERtcCallback {
    void onJoinChannel(int result, long channelId, long elapsed, long uid);

    void onLeaveChannel(int result);

    void onUserJoined(long uid);

    void onUserLeave(long uid, int reason);

    void onUserVideoStart(long uid, int maxProfile);

    void onUserVideoStop(long uid);

    void onDisconnect(int reason);
}
