package com.lorretec.eweixin.portal.chatGroup;

/** A group or a discussion (an informal group without admins). */
public class ChatGroup {
    public String name;
    public int sessionID;
    public ChatGroupType type;

    public enum ChatGroupType {
        GROUP, DISCUSS
    }
}
