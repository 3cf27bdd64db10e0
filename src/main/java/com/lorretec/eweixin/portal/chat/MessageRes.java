package com.lorretec.eweixin.portal.chat;

/** A resource (picture, sound, video, file...) of a message: a row of the session's resource table. */
public class MessageRes {
    public int resId;
    public String localSessionId;
    public int localMsgid;
    public EContentType resType;
    public String serverURL;
    public String savePath;
    public long dataSize;
    public String mimeType;
    public ResState resState = ResState.NORMAL;

    @Override
    public String toString() {
        return "MessageRes[" + localSessionId + "/" + localMsgid + "/" + resId + " " + resType + " " + serverURL
                + " -> " + savePath + " " + dataSize + " " + mimeType + " " + resState + "]";
    }
}
