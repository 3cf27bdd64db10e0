/*
 * Holds one meeting as read from a list entry map. Only the name can change after construction,
 * through setMeetingName, which MeetingListActivity calls after a rename succeeds.
 */
package com.ali.meeting.module.entity;

import java.util.Map;

/**
 * A meeting as the meeting service lists it. State: 1 reserved, 2 ongoing, 3 finished, 4 canceled;
 * times are in ms (endTime is 0 until the meeting ends or is canceled).
 */
public class MeetingInfo {
    private int meetingId;
    private int meetingState;
    private String meetingName;
    private String meetingCode;
    private int createUserId;
    private String createUserName;
    private long scheduleStartTime;
    private long scheduleEndTime;
    private long endTime;

    /** From one entry of the service's meeting list. */
    public MeetingInfo(Map data) {
        // The Integer casts rely on the JSON parser giving Integer for numbers in the int range;
        // an absent key makes the unboxing throw.
        meetingId = (Integer) data.get("meetingId");
        meetingState = (Integer) data.get("meetingState");
        meetingName = (String) data.get("meetingName");
        meetingCode = (String) data.get("meetingCode");
        createUserId = (Integer) data.get("createUserId");
        createUserName = (String) data.get("createUserName");
        // Times are read through Number because the parser gives Integer inside the int range and
        // Long beyond it: a millisecond time above 2147483647 arrives as Long, while an endTime of
        // 0 arrives as Integer, and longValue() accepts either.
        scheduleStartTime = ((Number) data.get("scheduleStartTime")).longValue();
        scheduleEndTime = ((Number) data.get("scheduleEndTime")).longValue();
        endTime = ((Number) data.get("endTime")).longValue();
    }

    public int getMeetingId() {
        return meetingId;
    }

    public int getMeetingState() {
        return meetingState;
    }

    public String getMeetingName() {
        return meetingName;
    }

    /**
     * Changes only this local copy; the rename on the service is sent separately by
     * MeetingTopicReq.
     */
    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getMeetingCode() {
        return meetingCode;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public long getScheduleStartTime() {
        return scheduleStartTime;
    }

    public long getScheduleEndTime() {
        return scheduleEndTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
