/*
 * Turns the list answer's meeting maps into MeetingInfo objects, kept in the order they arrive.
 */
package com.ali.meeting.module;

import com.ali.meeting.module.entity.MeetingInfo;
import com.lorretec.eweixin.portal.messageStack.Rsp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The meetings in the service's order. */
public class MeetingListRsp extends Rsp {
    public final List<MeetingInfo> meetings = new ArrayList<MeetingInfo>();

    @Override
    public void parseData(Object orgData) {
        // Expects the data as a map whose "meetingList" holds an array of per-meeting maps.
        for (Object meeting : (Object[]) ((Map) orgData).get("meetingList")) {
            meetings.add(new MeetingInfo((Map) meeting));
        }
    }
}
