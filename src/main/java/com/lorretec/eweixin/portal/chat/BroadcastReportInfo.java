package com.lorretec.eweixin.portal.chat;

/** A receiver's read report of a broadcast (mobileReport/pcReport non-zero when read there). */
public class BroadcastReportInfo {
    public int msgId;
    public int userId;
    public String userName;
    public int deptId;
    public int mobileReport;
    public int pcReport;
}
