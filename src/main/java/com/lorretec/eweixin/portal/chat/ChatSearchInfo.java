package com.lorretec.eweixin.portal.chat;

/** An entry of the chat search log. */
public class ChatSearchInfo {
    public int type;
    public String keyword;
    public long time;
}
