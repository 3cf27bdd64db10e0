package com.lorretec.eweixin.portalUI.contact;

import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;

/** A row's check box of a choose screen was ticked or cleared. */
public interface CheckBoxCallback {
    void onCheckedChanged(ChatGroupMember chatGroupMember, boolean isChecked);
}
