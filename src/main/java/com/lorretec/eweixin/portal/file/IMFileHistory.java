package com.lorretec.eweixin.portal.file;

/** The current server uri of a chat file message's file (it changes when the file is edited). */
public class IMFileHistory {
    public int msgId;
    public String fileUri;

    public String getFileUri() {
        return fileUri;
    }
}
