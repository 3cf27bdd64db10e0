package com.lorretec.eweixin.portal.avchat;

import com.lorretec.eweixin.portal.rtc.RtcRoom;

/** An audio or video call room, as the call events name it. */
public class AVChatRoom {
    /** The call's media; value() is the one the call service uses (RtcRoom's). */
    public enum ROOM_MEDIA_TYPE {
        AUDIO, VIDEO;

        public int value() {
            return RtcRoom.ROOM_MEDIA_TYPE.valueOf(name()).value();
        }
    }
}
