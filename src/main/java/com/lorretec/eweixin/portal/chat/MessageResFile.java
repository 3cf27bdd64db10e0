/*
 * Plain fields of a File message's file; its download state starts at NORMAL.
 */
package com.lorretec.eweixin.portal.chat;

/** The file of a File message. */
public class MessageResFile {
    public String localSessionId;
    public int localMsgid;
    public String filename;
    public String uri;
    public long size;
    public String filepath;
    public String mimetype;
    public ResState resState = ResState.NORMAL;
}
