package com.lorretec.eweixin.portal.chat;

/** A business message (bizType 1 task, 2 calendar) with its optional attachment (attachmentType 1 image). */
public class MessageBizInfo {
    public int bizType;
    public String linkUrl;
    public String title;
    public String content;
    public Object[] summary;
    public int attachmentType;
    public String attachmentName;
    public String attachmentUrl;
    public String attachmentSize;
}
