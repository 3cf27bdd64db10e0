/*
 * Parses the room-creation reply: a room id plus a members array, where each entry becomes an
 * RtcRoomMember. Members are indexed by RTC account and by user id, and the accounts are also kept
 * as a list in reply order.
 */
package com.lorretec.eweixin.portal.rtc;

import com.lorretec.eweixin.portal.messageStack.Rsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RtcCreateRoomRsp extends Rsp {

    private int roomId;
    private ArrayList<String> accounts;

    private Map<String, RtcRoomMember> roomMembersByAccount;
    private Map<Integer, RtcRoomMember> roomMembersByUserId;

    @Override
    public void parseData(Object orgData) {

        Map data = (Map) orgData;
        // The cast unboxes the value, so a missing "roomId" fails with an exception instead of
        // defaulting to 0.
        int roomId = (int) data.get("roomId");
        Object[] ms = (Object[]) data.get("members");
        // The collections are rebuilt on every call, so parsing twice replaces the earlier result
        // instead of adding to it.
        accounts = new ArrayList<>();
        roomMembersByAccount = new HashMap<>();
        roomMembersByUserId = new HashMap<>();
        RtcRoomMember member;
        String account;
        int userId;
        int role;
        this.roomId = roomId;
        for (int i = 0, k = ms.length; i < k; i++) {
            member = new RtcRoomMember();
            Map map = (Map) ms[i];
            userId = (int) map.get("userId");
            account = (String) map.get("rtcAccount");
            role = (int) map.get("role");
            member.setRoomId(roomId);
            member.setUserId(userId);
            member.setRole(role);
            member.setRtcAccount(account);
            accounts.add(account);
            // A repeated account or user id overwrites the earlier member in that map, while the
            // accounts list keeps both entries.
            roomMembersByAccount.put(account, member);
            roomMembersByUserId.put(new Integer(userId), member);
        }
    }

    public ArrayList<String> getAccounts() {
        return accounts;
    }

    public Map<String, RtcRoomMember> getRoomMembersByAccount() {
        return roomMembersByAccount;
    }

    public Map<Integer, RtcRoomMember> getRoomMembersByUserId() {
        return roomMembersByUserId;
    }

    public int getRoomId() {
        return roomId;
    }
}
