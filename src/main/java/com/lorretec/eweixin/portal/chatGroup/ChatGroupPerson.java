package com.lorretec.eweixin.portal.chatGroup;

import com.lorretec.eweixin.portal.language.String_i18n;

/** A person in a group, as a member or through a department member, with the role they have there. */
public class ChatGroupPerson {
    private final int personId;
    private final int groupId;
    private final String_i18n name_i18n;
    private final ChatGroupMember.ChatGroupMemberRole role;

    public ChatGroupPerson(int personId, int groupId, String_i18n name_i18n, ChatGroupMember.ChatGroupMemberRole role) {
        this.personId = personId;
        this.groupId = groupId;
        this.name_i18n = name_i18n;
        this.role = role;
    }

    public int getPersonId() {
        return personId;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name_i18n.value();
    }

    public String_i18n getName_i18n() {
        return name_i18n;
    }

    /** The name's first letter, upper case; "#" when it does not start with a Latin letter. */
    public String getFirstLetter() {
        String name = getName();
        char c = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    public String_i18n getFirstLetter_i18n() {
        String letter = getFirstLetter();
        return String_i18n.newN18(letter, letter, letter);
    }

    public ChatGroupMember.ChatGroupMemberRole getRole() {
        return role;
    }
}
