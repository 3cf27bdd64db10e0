/*
 * Builds a plain white list at once and fills it later: a background thread first has ChatModule
 * sync the message's report, then reads up to MAX entries for the chosen read state, and hands
 * them to the host activity's SearchAdapter on the UI thread. The fragment needs its host to be
 * MessageReportActivity and its arguments to carry localSessionId, MSGID and FRAGTYPE.
 */
package com.lorretec.eweixin.portalUI.chat;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.MessageReportInfo;
import com.lorretec.eweixin.portalUI.contact.ShowPersonDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of MessageReportActivity: the message's recipients who have not read it (FRAGTYPE 0) or
 * have (1), from the server, after the message's counts are brought up to date; a tap opens the
 * person's profile.
 */
public class MessageReportFragment extends Fragment {
    /** The most recipients listed. */
    private static final int MAX = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast fails unless the host is MessageReportActivity, whose inner SearchAdapter and
        // setTipTitle are used below.
        final MessageReportActivity activity = (MessageReportActivity) getActivity();
        final ListView list = new ListView(activity);
        list.setBackgroundColor(0xFFFFFFFF);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the MessageReportInfo that SearchAdapter holds at the tapped
                // position.
                MessageReportInfo info = (MessageReportInfo) parent.getItemAtPosition(position);
                startActivity(new Intent(activity, ShowPersonDetailActivity.class).putExtra("userID", info.userId));
            }
        });
        final String sessionId = getArguments().getString("localSessionId");
        final int msgId = getArguments().getInt("MSGID");
        // Any FRAGTYPE other than 1, including a missing one (getInt gives 0), lists the unread
        // recipients.
        final boolean read = getArguments().getInt("FRAGTYPE") == 1;
        new Thread() {
            @Override
            public void run() {
                // Syncing comes before the read so the list reflects the server's latest state;
                // both calls block, which is why they run on this thread.
                ChatModule.getInstance().syncMessageReport(sessionId, msgId);
                List<MessageReportInfo> found = ChatModule.getInstance().getReportInfos(sessionId, msgId, read, 0, MAX);
                // A null result becomes an empty list, so the adapter always gets a list.
                final List<MessageReportInfo> infos = found == null ? new ArrayList<MessageReportInfo>() : found;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The thread may finish after the screen is gone; skipping a destroyed
                        // activity keeps the code from touching its views.
                        if (!activity.isDestroyed()) {
                            list.setAdapter(activity.new SearchAdapter(infos));
                            activity.setTipTitle();
                        }
                    }
                });
            }
        }.start();
        return list;
    }
}
