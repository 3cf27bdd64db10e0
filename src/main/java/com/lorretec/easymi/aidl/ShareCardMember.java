/*
 * Carries one share receiver across processes: only the type ordinal, member id and name are
 * parceled, and createFromParcel leaves the enum field type unset, so callers map
 * iChatGroupMemberType back with getChatGroupMemberType.
 */
package com.lorretec.easymi.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;

/** A receiver of a card another app shares: a person, group or discussion; its type travels as iChatGroupMemberType. */
public class ShareCardMember implements Parcelable {
    public ChatGroupMember.ChatGroupMemberType type;
    /** ChatGroupMemberType.ordinal() */
    public int iChatGroupMemberType;
    public int memberID;
    public String name;

    public ChatGroupMember.ChatGroupMemberType getChatGroupMemberType(int i) {
        // An ordinal outside values() throws ArrayIndexOutOfBoundsException.
        return ChatGroupMember.ChatGroupMemberType.values()[i];
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in createFromParcel: int type, int id, then string
        // name.
        dest.writeInt(iChatGroupMemberType);
        dest.writeInt(memberID);
        dest.writeString(name);
    }

    public static final Creator<ShareCardMember> CREATOR = new Creator<ShareCardMember>() {
        @Override
        public ShareCardMember createFromParcel(Parcel in) {
            ShareCardMember m = new ShareCardMember();
            m.iChatGroupMemberType = in.readInt();
            m.memberID = in.readInt();
            m.name = in.readString();
            return m;
        }

        @Override
        public ShareCardMember[] newArray(int size) {
            return new ShareCardMember[size];
        }
    };
}
