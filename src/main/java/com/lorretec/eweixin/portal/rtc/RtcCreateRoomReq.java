/*
 * Builds the request sent to the "rtc/create" path, whose reply is parsed as RtcCreateRoomRsp.
 * setRoom copies the room fields into request parameters, and setMembers adds the member list
 * string.
 */
package com.lorretec.eweixin.portal.rtc;

import com.lorretec.eweixin.portal.messageStack.Req;

public class RtcCreateRoomReq extends Req {

    public RtcCreateRoomReq() {
        this.url = "rtc/create";
        rspClass = RtcCreateRoomRsp.class;
    }

    //基础参数设置
    public void setRoom(RtcRoom room) {
        // The room's type and media type must be set beforehand, because their wire codes are read
        // here.
        setParam("roomType", room.getRoomType().value());
        setParam("mediaType", room.getMediaType().value());
        setParam("roomUUID", room.getRoomUUID());
        setParam("userType", 1);
        setParam("creater", room.getCreater());
        setParam("createrDeviceType", 1);
        // RtcModule must already hold a current account, since its RTC account is read here.
        setParam("createrRtcAccount", RtcModule.getInstance().getCurrentAccount().getRtcAccount());
        setParam("relativeSessionId", room.getRelativeSessionId());
    }

    public void setMembers(String members) {
        setParam("members", members);
    }
}
