/*
 * Parses the reply describing an ongoing call. A string or empty map leaves every field at its
 * default (0 and null). Otherwise it reads onGoingType and deviceId, and if "roomInfo" is present
 * it builds an RtcRoom, fills its member collections, and derives the receiver and the other
 * side's user id.
 */
package com.lorretec.eweixin.portal.rtc;

import com.lorretec.eweixin.portal.messageStack.Rsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RtcGetOnGoingRsp extends Rsp {

    public int onGoingType;
    public int deviceId;
    public RtcRoom rtcRoom;

    @Override
    public void parseData(Object orgData) {
        if (orgData instanceof String) return;
        Map data = (Map) orgData;
        if (data.isEmpty()) {
            return;
        }
        this.onGoingType = (int) data.get("onGoingType");
        this.deviceId = (int) data.get("deviceId");

        // Without "roomInfo", rtcRoom stays null even though onGoingType and deviceId are set.
        Map map = (Map) data.get("roomInfo");
        if (map != null) {
            int roomId = (int) map.get("roomId");
            int roomType = (int) map.get("roomType");
            int mediaType = (int) map.get("mediaType");
            String roomUUID = (String) map.get("roomUUID");
            int creater = (int) map.get("creater");
            Object[] ms = (Object[]) map.get("members");

            this.rtcRoom = new RtcRoom();
            this.rtcRoom.setRoomId(roomId);
            // Unknown type or media codes become null here instead of throwing.
            this.rtcRoom.setRoomType(RtcRoom.ROOM_TYPE.valueOf(roomType));
            this.rtcRoom.setMediaType(RtcRoom.ROOM_MEDIA_TYPE.valueOf(mediaType));
            this.rtcRoom.setCreater(creater);
            this.rtcRoom.setRoomUUID(roomUUID);

            ArrayList<String> accounts = new ArrayList<>();
            Map<String, RtcRoomMember> roomMembersByAccount = new HashMap<>();
            Map<Integer, RtcRoomMember> roomMembersByUserId = new HashMap<>();

            RtcRoomMember member;
            String account;
            int userId;
            // Unlike the create reply, member roles are not read here.
            for (Object member2 : ms) {
                member = new RtcRoomMember();
                Map map2 = (Map) member2;
                userId = (int) map2.get("userId");
                account = (String) map2.get("rtcAccount");
                member.setRoomId(roomId);
                member.setUserId(userId);
                member.setRtcAccount(account);
                accounts.add(account);
                roomMembersByAccount.put(account, member);
                roomMembersByUserId.put(new Integer(userId), member);
                // In a P2P room, the receiver is the last member whose id differs from the
                // creator. For example, with creator 5 and members 5 and 9, the receiver is 9.
                if (this.rtcRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P
                        && creater != userId) {
                    this.rtcRoom.setReceiver(userId);
                }
            }
            this.rtcRoom.accounts = accounts;
            this.rtcRoom.roomMembers = roomMembersByAccount;
            this.rtcRoom.roomMembersByUserId = roomMembersByUserId;
            // Must run after the loop, because it reads the receiver set there.
            this.rtcRoom.setOtherSideUserId();
        }
    }
}
