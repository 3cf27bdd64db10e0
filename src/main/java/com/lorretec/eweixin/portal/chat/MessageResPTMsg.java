package com.lorretec.eweixin.portal.chat;

/** One part of a picture-and-text message: a text (type 0) or a picture (type 1). */
public class MessageResPTMsg {
    public int type;
    public String content;
    public MessageRes res;
}
