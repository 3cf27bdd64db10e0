/*
 * Shows the current user's meetings in two tabs and, for a tapped current meeting, a detail panel
 * with its topic and people. Every service call goes through send, which runs the request on its
 * own worker thread and calls the given Done on the UI thread only when errorCode is 0. showTab
 * reloads a list each time a tab is picked. showMeeting swaps the current list for the detail
 * panel once the members arrive and records shownMeeting, which the topic editor, the rename
 * result and onSaveInstanceState all read.
 */
package com.ali.meeting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.meeting.module.MeetingListReq;
import com.ali.meeting.module.MeetingListRsp;
import com.ali.meeting.module.MeetingMembersReq;
import com.ali.meeting.module.MeetingMembersRsp;
import com.ali.meeting.module.MeetingTopicReq;
import com.ali.meeting.module.entity.MeetingInfo;
import com.ali.meeting.module.entity.MeetingMember;
import com.ali.meeting.ui.adapter.MeetingAdapter;
import com.ali.meeting.ui.adapter.MeetingHistoryAdapter;
import com.ali.meeting.ui.adapter.MeetingMemberListAdapter;
import com.ali.meeting.ui.base.TitleManageActivity;
import com.ali.meeting.ui.widget.CustomToast;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.messageStack.MessageStack;
import com.lorretec.eweixin.portal.messageStack.Req;
import com.lorretec.eweixin.portal.messageStack.Rsp;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's meetings from the meeting service: the ongoing and reserved ones, the history, and a
 * chosen meeting's people, whose topic is edited in TextEditActivity.
 */
public class MeetingListActivity extends TitleManageActivity {
    private static final int REQUEST_TOPIC = 1;
    /**
     * Sent to TextEditActivity as max_length, so it limits the topic text.
     */
    private static final int TOPIC_MAX_LENGTH = 30;

    private ListView meetingList;
    private ListView historyList;
    private View detail;
    private TextView topic;
    private MeetingAdapter meetingAdapter;
    private MeetingHistoryAdapter historyAdapter;
    private MeetingMemberListAdapter memberAdapter;
    /**
     * The meeting whose details were last filled in. It is null until a members answer arrives and
     * again after the screen is recreated, which is why savedMeetingId exists.
     */
    private MeetingInfo shownMeeting;
    /** The id of the meeting shown before the screen was made anew, -1 when none. */
    private int savedMeetingId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the id survives recreation, not the MeetingInfo, so onActivityResult falls back to
        // this id.
        if (savedInstanceState != null) {
            savedMeetingId = savedInstanceState.getInt("shown_meeting_id", -1);
        }
        setContentView(R.layout.m_meeting_activity_list);
        setTitleName(getString(R.string.m_meeting_title));

        meetingList = (ListView) findViewById(R.id.meeting_list);
        historyList = (ListView) findViewById(R.id.meeting_history_list);
        detail = findViewById(R.id.meeting_detail);
        topic = (TextView) findViewById(R.id.meeting_topic);
        meetingAdapter = new MeetingAdapter(context);
        historyAdapter = new MeetingHistoryAdapter(context);
        // Starts empty; showMeeting replaces its rows through setSelected.
        memberAdapter = new MeetingMemberListAdapter(context, new ArrayList<HashMap<String, Object>>());
        meetingList.setAdapter(meetingAdapter);
        historyList.setAdapter(historyAdapter);
        ((ListView) findViewById(R.id.meeting_member_list)).setAdapter(memberAdapter);

        // Tapping a current meeting loads its members before anything on screen changes.
        meetingAdapter.setOnItemClickListener(new MeetingAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(Adapter adapter, int position) {
                showMeeting((MeetingInfo) adapter.getItem(position));
            }
        });
        findViewById(R.id.meeting_tab_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        findViewById(R.id.meeting_tab_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shown name as the text to edit; the result comes back in
                // onActivityResult under REQUEST_TOPIC.
                Intent intent = new Intent(context, TextEditActivity.class);
                intent.putExtra("title_text", getString(R.string.m_meeting_topic));
                intent.putExtra("edit_content", shownMeeting.getMeetingName());
                intent.putExtra("max_length", TOPIC_MAX_LENGTH);
                startActivityForResult(intent, REQUEST_TOPIC);
            }
        });
        // Starting on the current tab hides the detail panel and triggers the first load.
        showTab(false);
    }

    /** The ongoing and reserved meetings (history false) or the finished and canceled ones, loaded anew. */
    private void showTab(final boolean history) {
        // Switching tabs always closes an open detail panel.
        detail.setVisibility(View.GONE);
        meetingList.setVisibility(history ? View.GONE : View.VISIBLE);
        historyList.setVisibility(history ? View.VISIBLE : View.GONE);
        // history is captured for each call, so a slow answer still fills the adapter of the tab
        // that asked, even if the user has switched tabs since.
        send(new MeetingListReq(UserManager.getInstance().getCurrUserID(), history ? "3,4" : "2,1"), new Done() {
            @Override
            public void onSuccess(Rsp rsp) {
                if (history) {
                    historyAdapter.setData(((MeetingListRsp) rsp).meetings);
                } else {
                    meetingAdapter.setData(((MeetingListRsp) rsp).meetings);
                }
            }
        });
    }

    /** The meeting's topic and people: a title row for the host and one for the others, each followed by its people. */
    private void showMeeting(final MeetingInfo meeting) {
        // A failed request leaves the list in place and only shows a toast.
        send(new MeetingMembersReq(meeting.getMeetingId()), new Done() {
            @Override
            public void onSuccess(Rsp rsp) {
                MeetingMembersRsp members = (MeetingMembersRsp) rsp;
                List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                // Rows with kind -2 carry a section title string, and rows with kind -3 carry a
                // MeetingMember.
                addRow(rows, -2, getString(R.string.m_meeting_members_host));
                // The host title row is added even when the answer has no host, which leaves that
                // section empty.
                if (members.host != null) {
                    addRow(rows, -3, members.host);
                }
                // This title counts only the non-host entries, e.g. three invitees give 3.
                addRow(rows, -2, getString(R.string.m_meeting_members_title, members.members.size()));
                for (MeetingMember member : members.members) {
                    addRow(rows, -3, member);
                }
                memberAdapter.setSelected(rows);
                // Set in the same step as the topic text, so shownMeeting and the displayed topic
                // change together.
                shownMeeting = meeting;
                topic.setText(meeting.getMeetingName());
                meetingList.setVisibility(View.GONE);
                detail.setVisibility(View.VISIBLE);
            }
        });
    }

    private static void addRow(List<HashMap<String, Object>> rows, int kind, Object content) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("item_title", kind);
        row.put("item_content", content);
        rows.add(row);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled edit are ignored.
        if (requestCode != REQUEST_TOPIC || resultCode != RESULT_OK) {
            return;
        }
        final String name = data.getStringExtra("result_content");
        // Captured now so the callback renames this object even if another meeting is shown before
        // the answer returns.
        final MeetingInfo meeting = shownMeeting;
        // After recreation shownMeeting is null, so the saved id is used. For example, if meeting
        // 42 was shown and the screen was recreated during editing, the rename goes to 42. An id
        // of -1 means no meeting was shown, and nothing is sent.
        int meetingId = meeting != null ? meeting.getMeetingId() : savedMeetingId;
        if (meetingId < 0) {
            return;
        }
        send(new MeetingTopicReq(meetingId, UserManager.getInstance().getCurrUserID(), name), new Done() {
            @Override
            public void onSuccess(Rsp rsp) {
                // Without the object from before recreation, reloading the current tab is how the
                // new name reaches the screen.
                if (meeting == null) {
                    showTab(false);
                    return;
                }
                // Updates the local object and the topic view, then notifies the current list
                // adapter so its rows redraw.
                meeting.setMeetingName(name);
                topic.setText(name);
                meetingAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the id is stored; when no meeting is shown the key is absent and onCreate reads -1.
        super.onSaveInstanceState(outState);
        if (shownMeeting != null) {
            outState.putInt("shown_meeting_id", shownMeeting.getMeetingId());
        }
    }

    @Override
    protected void onClickBack() {
        // From a meeting's people, back goes to the list.
        if (detail.getVisibility() == View.VISIBLE) {
            detail.setVisibility(View.GONE);
            meetingList.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through the same close-the-panel-or-finish path as the title
        // bar.
        onClickBack();
    }

    private interface Done {
        void onSuccess(Rsp rsp);
    }

    /** Sends off the main thread; the answer comes back on it, a failure as a toast with its code. */
    private void send(final Req req, final Done done) {
        // Each call starts its own thread, so requests run at the same time and their answers can
        // arrive in any order.
        new Thread("Meeting") {
            @Override
            public void run() {
                // The answer is returned directly, so the call waits here, off the UI thread.
                final Rsp rsp = MessageStack.getInstance().send(req);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Answers that arrive after finish() are dropped, so a closing screen gets
                        // no view updates or toasts.
                        if (isFinishing()) {
                            return;
                        }
                        // Any code other than 0, e.g. 500, shows as a toast with that number, and
                        // done is never called.
                        if (rsp.errorCode == 0) {
                            done.onSuccess(rsp);
                        } else {
                            CustomToast.showToast(context, getString(R.string.m_meeting_load_failed, rsp.errorCode));
                        }
                    }
                });
            }
        }.start();
    }
}
