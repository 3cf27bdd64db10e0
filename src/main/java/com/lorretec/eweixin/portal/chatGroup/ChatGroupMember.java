package com.lorretec.eweixin.portal.chatGroup;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorretec.eweixin.portal.language.String_i18n;

/**
 * One entry of a group's member list or of a choose screen's selection: a person, a department,
 * a group or a discussion. Two entries are the same when their id and type are.
 */
public class ChatGroupMember implements Parcelable {
    public int memberID;
    /** The group the entry belongs to; -9999 marks a header row of a list. */
    public int groupID;
    public String name;
    /** The letter the entry is sorted under; "#" sorts last. */
    public String firstLetter = "#";
    public ChatGroupMemberType type = ChatGroupMemberType.PERSON;
    public ChatGroupMemberRole role = ChatGroupMemberRole.USER;
    private String_i18n name_i18n;

    public ChatGroupMember() {
    }

    /** The name in the current language; the plain name when none is set. */
    public String getNameN18i() {
        return name_i18n == null ? name : name_i18n.value();
    }

    public String_i18n getName_i18n() {
        return name_i18n == null ? String_i18n.newN18(name, name, name) : name_i18n;
    }

    public void setName_i18n(String_i18n name_i18n) {
        this.name_i18n = name_i18n;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatGroupMember)) {
            return false;
        }
        ChatGroupMember m = (ChatGroupMember) o;
        return m.memberID == memberID && m.type == type;
    }

    @Override
    public int hashCode() {
        return memberID * 10 + (type == null ? 0 : type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(memberID);
        dest.writeInt(groupID);
        dest.writeString(name);
        dest.writeString(firstLetter);
        dest.writeInt(type.ordinal());
        dest.writeInt(role.ordinal());
    }

    public static final Creator<ChatGroupMember> CREATOR = new Creator<ChatGroupMember>() {
        @Override
        public ChatGroupMember createFromParcel(Parcel in) {
            ChatGroupMember m = new ChatGroupMember();
            m.memberID = in.readInt();
            m.groupID = in.readInt();
            m.name = in.readString();
            m.firstLetter = in.readString();
            m.type = ChatGroupMemberType.values()[in.readInt()];
            m.role = ChatGroupMemberRole.values()[in.readInt()];
            return m;
        }

        @Override
        public ChatGroupMember[] newArray(int size) {
            return new ChatGroupMember[size];
        }
    };

    public enum ChatGroupMemberType {
        PERSON, DEPARTMENT, GROUP, DISCUSS
    }

    /** In rising rank: lists put the higher ordinal first. */
    public enum ChatGroupMemberRole {
        USER, ADMIN, OWNER
    }
}
