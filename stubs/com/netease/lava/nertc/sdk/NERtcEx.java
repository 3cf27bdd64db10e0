/*
 * Every Engine shares the static CHANNELS map of channel name to its members, and reads or changes
 * it only under the NERtcEx class lock. Joins, leaves and video changes copy the member list under
 * that lock, then post each callback through the main-thread Handler once outside it.
 */
package com.netease.lava.nertc.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the NERtc SDK's extended engine (the SDK is not served from Maven Central). Channels
 * live in this process: an engine that joins one is told of the users already in it and they of
 * it, and of each user's video start and stop; leaving tells the others. Callbacks come on the
 * main thread, as the SDK's do. No audio or video is captured or sent.
 */
public abstract class NERtcEx extends NERtc {
    /** A call before init. */
    public static final int ERR_UNINITIALIZED = 30005;
    /** A join with no token. */
    public static final int ERR_INVALID_TOKEN = 30004;

    private static final Map<String, List<Engine>> CHANNELS = new HashMap<>();
    private static Engine instance;

    public static synchronized NERtcEx getInstance() {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }

    /** Another device's engine in this process (a peer in the same channel). */
    public static NERtcEx createEngine() {
        return new Engine();
    }

    public abstract int muteLocalVideoStream(boolean mute);

    public abstract int switchCamera();

    private static final class Engine extends NERtcEx {
        private final Handler main = new Handler(Looper.getMainLooper());
        private NERtcCallback callback;
        private String channel;
        private long uid;
        private boolean audioEnabled = true;
        private boolean audioMuted;
        private boolean videoEnabled;
        private boolean videoMuted;
        private boolean speakerOn;
        private boolean frontCamera = true;

        @Override
        public synchronized void init(Context context, String appKey, NERtcCallback callback, NERtcOption option) throws Exception {
            if (appKey == null || appKey.isEmpty()) {
                throw new IllegalArgumentException("no app key");
            }
            this.callback = callback;
        }

        @Override
        public void release() {
            leaveChannel();
            synchronized (this) {
                callback = null;
            }
        }

        @Override
        public int joinChannel(String token, String channelName, final long uid) {
            final NERtcCallback cb;
            final List<Engine> others;
            synchronized (NERtcEx.class) {
                if (callback == null) {
                    return ERR_UNINITIALIZED;
                }
                cb = callback;
                if (token == null || token.isEmpty()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onJoinChannel(ERR_INVALID_TOKEN, 0, 0, uid);
                        }
                    });
                    return 0;
                }
                if (channel != null) {
                    return ERR_UNINITIALIZED;
                }
                List<Engine> members = CHANNELS.get(channelName);
                if (members == null) {
                    members = new ArrayList<>();
                    CHANNELS.put(channelName, members);
                }
                others = new ArrayList<>(members);
                members.add(this);
                channel = channelName;
                this.uid = uid;
            }
            final long channelId = channelName.hashCode() & 0xffffffffL;
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onJoinChannel(0, channelId, 0, uid);
                }
            });
            for (final Engine other : others) {
                final long otherUid = other.uid;
                final boolean otherVideo = other.sendsVideo();
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onUserJoined(otherUid);
                        if (otherVideo) {
                            cb.onUserVideoStart(otherUid, 0);
                        }
                    }
                });
                other.tell(uid, true, sendsVideo());
            }
            return 0;
        }

        @Override
        public int leaveChannel() {
            final NERtcCallback cb;
            List<Engine> others;
            synchronized (NERtcEx.class) {
                if (channel == null) {
                    return ERR_UNINITIALIZED;
                }
                List<Engine> members = CHANNELS.get(channel);
                members.remove(this);
                if (members.isEmpty()) {
                    CHANNELS.remove(channel);
                }
                others = new ArrayList<>(members);
                channel = null;
                cb = callback;
            }
            for (Engine other : others) {
                other.tell(uid, false, false);
            }
            if (cb != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onLeaveChannel(0);
                    }
                });
            }
            return 0;
        }

        /** Tells this engine's user that a user joined (with or without video) or left. */
        private void tell(final long otherUid, final boolean joined, final boolean video) {
            final NERtcCallback cb = callback;
            if (cb == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (joined) {
                        cb.onUserJoined(otherUid);
                        if (video) {
                            cb.onUserVideoStart(otherUid, 0);
                        }
                    } else {
                        cb.onUserLeave(otherUid, 0);
                    }
                }
            });
        }

        private void tellVideo(final long otherUid, final boolean on) {
            final NERtcCallback cb = callback;
            if (cb == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (on) {
                        cb.onUserVideoStart(otherUid, 0);
                    } else {
                        cb.onUserVideoStop(otherUid);
                    }
                }
            });
        }

        private boolean sendsVideo() {
            return videoEnabled && !videoMuted;
        }

        /** Tells the others in the channel when this user's video starts or stops. */
        private void videoChanged(boolean before) {
            List<Engine> others;
            synchronized (NERtcEx.class) {
                if (channel == null || before == sendsVideo()) {
                    return;
                }
                others = new ArrayList<>(CHANNELS.get(channel));
                others.remove(this);
            }
            for (Engine other : others) {
                other.tellVideo(uid, sendsVideo());
            }
        }

        private void post(Runnable r) {
            main.post(r);
        }

        @Override
        public int enableLocalAudio(boolean enable) {
            audioEnabled = enable;
            return 0;
        }

        @Override
        public int enableLocalVideo(boolean enable) {
            boolean before = sendsVideo();
            videoEnabled = enable;
            videoChanged(before);
            return 0;
        }

        @Override
        public int muteLocalAudioStream(boolean mute) {
            audioMuted = mute;
            return 0;
        }

        @Override
        public int muteLocalVideoStream(boolean mute) {
            boolean before = sendsVideo();
            videoMuted = mute;
            videoChanged(before);
            return 0;
        }

        @Override
        public int setSpeakerphoneOn(boolean on) {
            // Only stores the flag, which isSpeakerphoneOn returns; the real engine also routes
            // call audio to or away from the loudspeaker.
            speakerOn = on;
            return 0;
        }

        @Override
        public boolean isSpeakerphoneOn() {
            return speakerOn;
        }

        @Override
        public int switchCamera() {
            if (!videoEnabled) {
                return ERR_UNINITIALIZED;
            }
            // Only flips a flag here; the real engine switches the capturing camera between front
            // and back.
            frontCamera = !frontCamera;
            return 0;
        }

        @Override
        public int setupLocalVideoCanvas(IVideoRender render) {
            return bind(render, 0);
        }

        @Override
        public int setupRemoteVideoCanvas(IVideoRender render, long uid) {
            return bind(render, uid);
        }

        private int bind(IVideoRender render, long uid) {
            if (callback == null) {
                return ERR_UNINITIALIZED;
            }
            if (render instanceof NERtcVideoView) {
                ((NERtcVideoView) render).bound(uid);
            }
            return 0;
        }
    }
}
