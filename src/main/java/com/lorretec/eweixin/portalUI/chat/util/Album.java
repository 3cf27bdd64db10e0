package com.lorretec.eweixin.portalUI.chat.util;

import java.util.ArrayList;
import java.util.List;

/** A list of the device's pictures. */
public class Album {
    public List<MediaItem> albumList = new ArrayList<MediaItem>();
}
