package com.lorretec.eweixin.portal.chatGroup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/** Groups and discussions: their icons. */
public class ChatGroupModule {
    private static ChatGroupModule instance;

    private final Map<ChatGroup.ChatGroupType, Bitmap> icons = new HashMap<ChatGroup.ChatGroupType, Bitmap>();

    public static synchronized ChatGroupModule getInstance() {
        if (instance == null) {
            instance = new ChatGroupModule();
        }
        return instance;
    }

    /** The icon of a group or discussion: a plain square, one colour for groups and one for discussions. */
    public synchronized Bitmap getChatGroupIcon(int groupId, ChatGroup.ChatGroupType type) {
        Bitmap icon = icons.get(type);
        if (icon == null) {
            icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            new Canvas(icon).drawColor(type == ChatGroup.ChatGroupType.DISCUSS ? Color.rgb(0x2E, 0xA0, 0x6B) : Color.rgb(0xE0, 0x8A, 0x1E));
            icons.put(type, icon);
        }
        return icon;
    }
}
