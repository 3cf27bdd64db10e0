package com.lorretec.eweixin.portal.rtc.nim2;

/** One member tile of a call: its account, whether it is in the room, its SDK uid and video state. */
public class Nim2RtcItem {
    /** 0: waited for; 1: in the room; 2: did not answer. */
    public int state;
    public String account;
    /** The member's uid in the SDK (the user id). */
    public int pid;
    /** 1: a member who was called (not the caller). */
    public int type;
    public boolean videoLive;
}
