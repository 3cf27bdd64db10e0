package com.lorretec.eweixin.portal.contact;

import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;

import java.util.ArrayList;

/** Helpers for lists of contacts. */
public class ContactUtil {

    /** Whether the list holds an entry with the member's id and type. */
    public static boolean isChatGroupMemberListContainsMember(ArrayList<ChatGroupMember> list, ChatGroupMember member) {
        for (ChatGroupMember m : list) {
            if (m.memberID == member.memberID && m.type == member.type) {
                return true;
            }
        }
        return false;
    }
}
