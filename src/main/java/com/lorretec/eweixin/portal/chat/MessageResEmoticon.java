package com.lorretec.eweixin.portal.chat;

/** The picture of a custom emoticon message. */
public class MessageResEmoticon extends MessageRes {
    public String identify;
    public int emoticonType;
    public int width;
    public int height;
}
