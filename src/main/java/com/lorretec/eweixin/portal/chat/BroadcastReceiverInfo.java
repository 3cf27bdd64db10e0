package com.lorretec.eweixin.portal.chat;

/** A receiver (person or department) a broadcast was sent to. */
public class BroadcastReceiverInfo {
    public int msgId;
    public int receiverId;
    public String receiverName;
    public int deptId;
    public int receiverType;
}
