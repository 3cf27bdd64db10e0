/*
 * Splits the members answer into one host and the other participants, each built as a
 * MeetingMember from the entry's userId and userName.
 */
package com.ali.meeting.module;

import com.ali.meeting.module.entity.MeetingMember;
import com.lorretec.eweixin.portal.messageStack.Rsp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The meeting's host and the people invited to it. */
public class MeetingMembersRsp extends Rsp {
    public MeetingMember host;
    public final List<MeetingMember> members = new ArrayList<MeetingMember>();

    @Override
    public void parseData(Object orgData) {
        for (Object member : (Object[]) ((Map) orgData).get("memberList")) {
            Map map = (Map) member;
            MeetingMember m = new MeetingMember((Integer) map.get("userId"), (String) map.get("userName"));
            // Role 1 marks the host. If several entries carry it, the last one wins. A missing or
            // other role counts as an invitee.
            if (Integer.valueOf(1).equals(map.get("role"))) {
                host = m;
            } else {
                members.add(m);
            }
        }
    }
}
