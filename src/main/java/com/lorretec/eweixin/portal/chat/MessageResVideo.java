package com.lorretec.eweixin.portal.chat;

/** A Video message's content: the video resource and its description. */
public class MessageResVideo {
    public MessageRes videoRes;
    public int videoWidth;
    public int videoHeight;
    public String videoSize;
    public int second;
    public String videoType;
    public String previewData;
}
