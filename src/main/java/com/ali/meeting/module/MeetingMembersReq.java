package com.ali.meeting.module;

import com.lorretec.eweixin.portal.messageStack.Req;

/** Asks for the people of one meeting. */
public class MeetingMembersReq extends Req {

    public MeetingMembersReq(int meetingId) {
        this.url = "meeting/members";
        rspClass = MeetingMembersRsp.class;
        setParam("meetingId", meetingId);
    }
}
