package com.lorretec.eweixin.portal.rtc;

import java.io.Serializable;

/** One member of an RTC room: the user, the account they join with and their role (1: creator). */
public class RtcRoomMember implements Serializable {
    private int roomId;
    private int userId;
    private String rtcAccount;
    private int role;

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRtcAccount() {
        return rtcAccount;
    }

    public void setRtcAccount(String rtcAccount) {
        this.rtcAccount = rtcAccount;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
