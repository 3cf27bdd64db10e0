/*
 * Builds the "meeting/topic" request that renames a meeting; its answer is read as a plain Rsp, so
 * no fields are parsed from it.
 */
package com.ali.meeting.module;

import com.lorretec.eweixin.portal.messageStack.Req;
import com.lorretec.eweixin.portal.messageStack.Rsp;

/** Renames a meeting (its topic) for everyone in it. */
public class MeetingTopicReq extends Req {

    public MeetingTopicReq(int meetingId, int userId, String meetingName) {
        this.url = "meeting/topic";
        rspClass = Rsp.class;
        setParam("meetingId", meetingId);
        setParam("userId", userId);
        setParam("meetingName", meetingName);
    }
}
