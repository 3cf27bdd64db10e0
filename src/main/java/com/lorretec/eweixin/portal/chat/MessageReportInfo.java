package com.lorretec.eweixin.portal.chat;

/** A receiver of a message and whether they have read it. */
public class MessageReportInfo {
    public int userId;
    public String userName;
    public String userNameEN;
    public String userNameTC;
    public int deptId;
    public boolean readFlag;
}
