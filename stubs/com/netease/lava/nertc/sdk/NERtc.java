package com.netease.lava.nertc.sdk;

import android.content.Context;

import com.netease.lava.api.IVideoRender;

/**
 * Stand-in for the NERtc SDK's engine (the SDK is not served from Maven Central): the calls this
 * app makes. The engine behind it (NERtcEx) joins channels inside this process and reports the
 * users of a channel to each other; no media flows.
 */
public abstract class NERtc {

    public static NERtc getInstance() {
        return NERtcEx.getInstance();
    }

    public abstract void init(Context context, String appKey, NERtcCallback callback, NERtcOption option) throws Exception;

    public abstract void release();

    public abstract int joinChannel(String token, String channelName, long uid);

    public abstract int leaveChannel();

    public abstract int enableLocalAudio(boolean enable);

    public abstract int enableLocalVideo(boolean enable);

    public abstract int muteLocalAudioStream(boolean mute);

    public abstract int setSpeakerphoneOn(boolean on);

    public abstract boolean isSpeakerphoneOn();

    public abstract int setupLocalVideoCanvas(IVideoRender render);

    public abstract int setupRemoteVideoCanvas(IVideoRender render, long uid);
}
