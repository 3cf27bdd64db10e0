package com.lorretec.eweixin.portalUI.chat.util;

/** A picture of the device's media store. */
public class MediaItem {
    /** The picture's file. */
    public String mediaPath;
}
