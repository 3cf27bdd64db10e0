/*
 * An unchangeable id and name pair for one meeting participant, built by MeetingMembersRsp for
 * both the host and the invitees.
 */
package com.ali.meeting.module.entity;

/** One person invited to a meeting. */
public class MeetingMember {
    private final int userId;
    private final String userName;

    public MeetingMember(int userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
