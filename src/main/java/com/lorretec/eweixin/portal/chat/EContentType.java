package com.lorretec.eweixin.portal.chat;

/** A message's content kind; value() is the ordinal (the server's int). */
public enum EContentType {
    Text, PicText, Picture, Sound, Video, File, UrlCard, Location, ChatMsgCustomEmoji, Reply, ChatRecord,
    BizMsg, Event, RedPacket, GroupInfoShare, AppMsg, SrvPicText;

    public int value() {
        return ordinal();
    }

    /** The kind with this value; null for an unknown one. */
    public static EContentType valueOf(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
