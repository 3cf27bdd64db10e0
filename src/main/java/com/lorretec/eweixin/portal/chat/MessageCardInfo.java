/*
 * Plain fields of a link card, with no behaviour of their own.
 */
package com.lorretec.eweixin.portal.chat;

/** A link card message. */
public class MessageCardInfo {
    public String title;
    public String summary;
    public String picUrl;
    public String linkUrl;
    public String savePath;
    public long dataSize;
}
