package com.ali.meeting.module;

import com.lorretec.eweixin.portal.messageStack.Req;

/** Asks for the user's meetings in the given states, e.g. "1,2" (reserved and ongoing) or "3,4" (history). */
public class MeetingListReq extends Req {

    public MeetingListReq(int userId, String states) {
        this.url = "meeting/list";
        rspClass = MeetingListRsp.class;
        setParam("userId", userId);
        setParam("states", states);
    }
}
