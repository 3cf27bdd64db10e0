/*
 * Builds a person's contact card as rows in a vertical list, looking the person up by the int
 * extra "userID" and closing at once when no person is found. Rows are appended in a fixed order
 * through ShowDeptActivity.addRow, whose returned view takes the click handler for the phone,
 * message and call rows. The message and call rows appear only when the card is not the signed-in
 * user's own.
 */
package com.lorretec.eweixin.portalUI.contact;

import android.view.View;
import android.widget.LinearLayout;

import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.rtc.RtcModule;
import com.lorretec.eweixin.portal.rtc.RtcRoom;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.util.PhoneNumUtil;
import com.selnotix.kkplus.R;

/**
 * The contact card of the person of extra "userID": name, department, position, e-mail and the
 * phone numbers; a tap on a number opens the dialer with it. Another person's card has a message
 * button, which opens the chat with the person, and voice and video call buttons.
 */
public class ShowPersonDetailActivity extends TitleManageActivity {

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.contact_list_activity);
        // A missing extra reads as 0 and getPerson decides what that means; a null result ends the
        // screen before any row is added.
        PersonInfo person = ContactModule.getInstance().getPerson(getIntent().getIntExtra("userID", 0));
        if (person == null) {
            finish();
            return;
        }
        setTitleName(person.getNameN18i());
        LinearLayout list = (LinearLayout) findViewById(R.id.contact_list);
        ShowDeptActivity.addRow(list, person.getNameN18i());
        // A departmentID of 0 marks a person with no department, so no department row is added.
        if (person.departmentID != 0) {
            ShowDeptActivity.addRow(list, getString(R.string.contacts_department) + ": "
                    + ContactModule.getInstance().getUserVisibleDeptString(ContactModule.getInstance().getDepartment(person.departmentID)));
        }
        if (person.getPositionN18i().length() > 0) {
            ShowDeptActivity.addRow(list, getString(R.string.contacts_position) + ": " + person.getPositionN18i());
        }
        // One row per number from PhoneNumUtil; num is final per iteration, so two numbers give
        // two rows that each dial their own number.
        for (final String num : PhoneNumUtil.getInstance().getAllPhoneNum(person)) {
            ShowDeptActivity.addRow(list, getString(R.string.contacts_phone) + ": " + num).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneNumUtil.getInstance().callPhoneNum(ShowPersonDetailActivity.this, num);
                }
            });
        }
        if (person.email != null && person.email.length() > 0) {
            ShowDeptActivity.addRow(list, getString(R.string.contacts_email) + ": " + person.email);
        }
        // Compared with the signed-in user's ID, so one's own card gets no message or call rows.
        if (person.userID != UserManager.getInstance().getCurrUserID()) {
            // person is not final, so the anonymous listener needs this final copy.
            final PersonInfo other = person;
            ShowDeptActivity.addRow(list, getString(R.string.contacts_send_message)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gets a P2P session for the user from startChatSession and hands it to
                    // gotoSession to open it.
                    ChatModule.getInstance().gotoSession(ChatModule.getInstance().startChatSession(
                            EMessageSessionType.P2P, other.userID, other.getNameN18i(), true));
                }
            });
            // Voice is added before video, so the rows show in that order.
            addCallRow(list, person.userID, R.string.m02_rtc_voice_call, RtcRoom.ROOM_MEDIA_TYPE.AUDIO);
            addCallRow(list, person.userID, R.string.m02_rtc_video_call, RtcRoom.ROOM_MEDIA_TYPE.VIDEO);
        }
    }

    /** A call button: calls the person with voice or video. */
    private void addCallRow(LinearLayout list, final int userId, int text, final RtcRoom.ROOM_MEDIA_TYPE mediaType) {
        ShowDeptActivity.addRow(list, getString(text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user ID and media type are captured when the row is made, and the click
                // passes them straight to RtcModule.
                RtcModule.getInstance().startP2PCall(userId, mediaType);
            }
        });
    }
}
