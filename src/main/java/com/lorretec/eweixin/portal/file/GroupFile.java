package com.lorretec.eweixin.portal.file;

/** A file shared in a group chat; localId is "groupId_msgIndex". */
public class GroupFile extends KKFile {
    public int groupId;
    public int senderId;
}
