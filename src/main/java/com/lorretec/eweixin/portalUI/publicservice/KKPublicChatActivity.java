/*
 * Reads the session id, the numeric SID, the name and the description from the launching intent.
 * It renders up to PAGE messages as plain TextViews in a LinearLayout inside a ScrollView,
 * rebuilding all of them on each refresh. While the screen is resumed, the session is ChatModule's
 * current one, and refresh marks its messages read on a worker thread. The resumed flag stops
 * session-change broadcasts that arrive while paused from marking anything read. The local
 * receiver lives from childOnCreate to onDestroy.
 */
package com.lorretec.eweixin.portalUI.publicservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.chat.EContentType;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.selnotix.kkplus.R;

/**
 * A public account's chat: the session's messages, and a command line whose text (a menu command
 * or any text) goes to the account through ChatModule.sendPublicSrvCommand; its answers come in
 * as messages of the session.
 */
public class KKPublicChatActivity extends TitleManageActivity {
    /**
     * Passed as the message count to publicSrvGetSessionMessages on each refresh.
     */
    private static final int PAGE = 50;
    private String sessionID;
    private int sid;
    private LinearLayout list;
    private boolean resumed;

    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.public_chat_activity);
        sessionID = getIntent().getStringExtra("sessionID");
        // With no SID extra this is 0, and that 0 is what sendPublicSrvCommand receives.
        sid = getIntent().getIntExtra("SID", 0);
        setTitleName(getIntent().getStringExtra("NAME"));
        ((TextView) findViewById(R.id.public_chat_descs)).setText(getIntent().getStringExtra("DESCS"));
        list = (LinearLayout) findViewById(R.id.public_chat_list);
        final EditText input = (EditText) findViewById(R.id.public_chat_input);
        findViewById(R.id.public_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before sending, so input of only whitespace sends nothing and the
                // trimmed text is what goes out.
                final String text = input.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        final int ret = ChatModule.getInstance().sendPublicSrvCommand(sid, text);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The box is cleared only when the send returns 0, so the text
                                // stays for another try after a failure.
                                if (ret == 0) {
                                    input.setText("");
                                } else {
                                    CustemToast.showToast(KKPublicChatActivity.this, getString(R.string.public_chat_send_failed));
                                }
                            }
                        });
                    }
                }.start();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver,
                new IntentFilter(EWeixinBroadcastSender.ACTION_SESSION_CHANGE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The open session: its new messages are marked read as they come.
        ChatModule.getInstance().setCurrentLocalSessionId(sessionID);
        resumed = true;
        refresh();
    }

    @Override
    protected void onPause() {
        resumed = false;
        // An empty id clears the current session, so messages arriving while paused stay unread.
        ChatModule.getInstance().setCurrentLocalSessionId("");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
        super.onDestroy();
    }

    private void refresh() {
        final ChatSession session = ChatModule.getInstance().getChatSession(sessionID);
        // An unknown session leaves the current list untouched.
        if (session == null) {
            return;
        }
        list.removeAllViews();
        ChatModule chat = ChatModule.getInstance();
        int me = UserManager.getInstance().getCurrUserID();
        // Fetches from the latest visible message index, up to PAGE messages.
        for (ChatSessionMessage m : chat.publicSrvGetSessionMessages(sessionID, chat.getLastestVisibleMsgIndex(sessionID), PAGE)) {
            TextView item = new TextView(this);
            item.setPadding(24, 12, 24, 12);
            item.setTextSize(16);
            // Messages whose sender is the current user are aligned right; all others are aligned
            // left.
            item.setGravity(m.senderId == me ? Gravity.RIGHT : Gravity.LEFT);
            // Text messages show their content as is. Other content types show the summary text
            // that getSesssionLastContent builds for a Service session.
            item.setText(m.contentType == EContentType.Text ? m.content : chat.getSesssionLastContent(
                    sessionID, EMessageSessionType.Service, m.contentType, m.data3, m.senderId, m.senderName, m.senderDepartment));
            list.addView(item);
        }
        final ScrollView scroll = (ScrollView) findViewById(R.id.public_chat_scroll);
        // Posted so the scroll to the bottom runs after the new rows have been laid out.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
        // Only marks read when the screen is resumed and there are unread messages. Everything up
        // to maxMessageIndex is marked off the main thread.
        if (resumed && session.userReadIndex < session.maxMessageIndex) {
            new Thread() {
                @Override
                public void run() {
                    ChatModule.getInstance().markMessageReaded(EMessageSessionType.Service, sessionID, session.typeId, session.maxMessageIndex);
                }
            }.start();
        }
    }
}
