/*
 * Serializable holder for one call room: ids, type, media type, creator, receiver, times and
 * related session, plus public member collections filled by reply parsers. setOtherSideUserId
 * derives the peer relative to the current user, and membersToString renders roomMembers as JSON.
 * The nested enums convert between wire codes and constants in both directions.
 */
package com.lorretec.eweixin.portal.rtc;

import com.google.gson.Gson;
import com.lorretec.easymi.engine.modal.user.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class RtcRoom implements Serializable {

    private int roomId;
    private long rtcRoomId;
    private String roomUUID;
    private ROOM_TYPE roomType;
    private ROOM_MEDIA_TYPE mediaType;
    private int creater;
    /**
     * Stays 0 unless a parser sets it. RtcGetOnGoingRsp sets it only for P2P rooms.
     */
    private int receiver;
    private long createTime;
    private long endTime;

    private int relativeSessionId;

    /**
     * These public collections are assigned directly by RtcGetOnGoingRsp and have no accessors.
     */
    public ArrayList<String> accounts;
    public Map<String, RtcRoomMember> roomMembers;
    public Map<Integer, RtcRoomMember> roomMembersByUserId;
    /**
     * Holds a value computed at the last setOtherSideUserId call. It is not recomputed when the
     * creator or receiver changes later.
     */
    public int otherSideUserId;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public long getRtcRoomId() {
        return rtcRoomId;
    }

    public void setRtcRoomId(long rtcRoomId) {
        this.rtcRoomId = rtcRoomId;
    }


    public String getRoomUUID() {
        return roomUUID;
    }


    public void setRoomUUID(String roomUUID) {
        this.roomUUID = roomUUID;
    }


    public ROOM_TYPE getRoomType() {
        return roomType;
    }


    public void setRoomType(ROOM_TYPE roomType) {
        this.roomType = roomType;
    }


    public ROOM_MEDIA_TYPE getMediaType() {
        return mediaType;
    }


    public void setMediaType(ROOM_MEDIA_TYPE mediaType) {
        this.mediaType = mediaType;
    }


    public int getCreater() {
        return creater;
    }


    public void setCreater(int creater) {
        this.creater = creater;
    }


    public int getReceiver() {
        return receiver;
    }


    public void setReceiver(int receiver) {
        this.receiver = receiver;
    }


    public long getCreateTime() {
        return createTime;
    }


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public long getEndTime() {
        return endTime;
    }


    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getRelativeSessionId() {
        return relativeSessionId;
    }


    public void setRelativeSessionId(int relativeSessionId) {
        this.relativeSessionId = relativeSessionId;
    }

    /**
     * In P2P, if the current user is 5 with creator 5 and receiver 9, the result is 9. Any other
     * current user gets 5. In every other room type the result is the creator, even when the
     * current user is the creator.
     */
    public void setOtherSideUserId() {
        int userId = UserManager.getInstance().getCurrUserID();
        if (this.roomType == ROOM_TYPE.P2P) {
            otherSideUserId = (userId == creater) ? receiver : creater;
        } else {
            this.otherSideUserId = this.creater;
        }
    }

    public String membersToString() {
        // Gson writes the string "null" when roomMembers has not been assigned.
        return new Gson().toJson(this.roomMembers);
    }

    public enum ROOM_TYPE {
        P2P(1),
        MULTI(2),
        MEETING(3);

        /**
         * The integer code sent in requests, for example as "roomType" by RtcCreateRoomReq.
         */
        private final int value;

        ROOM_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Overloads the enum's built-in valueOf(String). Codes other than 1 to 3 return null, so
         * callers must handle null.
         */
        public static ROOM_TYPE valueOf(int value) {
            switch (value) {
                case 1:
                    return ROOM_TYPE.P2P;
                case 2:
                    return ROOM_TYPE.MULTI;
                case 3:
                    return ROOM_TYPE.MEETING;
                default:
                    return null;
            }
        }


    }

    public enum ROOM_MEDIA_TYPE {
        AUDIO(1),
        VIDEO(2);

        private final int value;

        ROOM_MEDIA_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Codes other than 1 and 2 return null instead of throwing.
         */
        public static ROOM_MEDIA_TYPE valueOf(int value) {
            switch (value) {
                case 1:
                    return ROOM_MEDIA_TYPE.AUDIO;
                case 2:
                    return ROOM_MEDIA_TYPE.VIDEO;
                default:
                    return null;
            }
        }
    }
}
