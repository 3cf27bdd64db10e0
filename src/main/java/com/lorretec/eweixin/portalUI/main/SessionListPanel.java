/*
 * Keeps a copy of ChatModule's session list in `sessions` and shows it through a BaseAdapter on
 * main_session_list; the Messages row toggles the list's visibility. refresh replaces the copy and
 * notifies the adapter. It runs on three local broadcasts, after a delete, after a top or mute
 * change, and whenever the owner calls it. The constructor loads no data, so the owner must call
 * refresh to fill the list and release to unregister the local receiver.
 */
package com.lorretec.eweixin.portalUI.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.lorretec.eweixin.util.TimeUtil;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's Messages: the sessions of the local store (the session sync fills it) with
 * title, last message, time and unread count. A tap opens the session through ChatModule's
 * gotoSession; a long press offers top, mute and delete.
 */
public class SessionListPanel {
    private final Activity activity;
    /**
     * The adapter and both click listeners index into this list, so a tapped position always
     * matches the row that was drawn from it.
     */
    private final List<ChatSession> sessions = new ArrayList<ChatSession>();

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given. This is why every view in the row, the
            // background included, is set on every call.
            View row = convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.session_list_item, parent, false);
            ChatSession s = sessions.get(position);
            ((TextView) row.findViewById(R.id.session_item_title)).setText(s.typeName);
            ((TextView) row.findViewById(R.id.session_item_content)).setText(s.lastMsgContent);
            // The stored time is in seconds and becomes milliseconds; for example 1000 gives
            // 1000000. A value of 0 or less shows no time. Same-day times show as HH:mm, older
            // ones as MM-dd.
            long time = s.lastActiveTime * 1000L;
            ((TextView) row.findViewById(R.id.session_item_time)).setText(time <= 0 ? ""
                    : TimeUtil.getTimeStr(TimeUtil.sameDay(time, System.currentTimeMillis()) ? "HH:mm" : "MM-dd", time));
            // Unread count is the highest message index minus the read index; for example 120 and
            // 15 give 105, which shows as "99+". A count of 0 or below hides the badge, though its
            // text is still set.
            int unread = s.maxMessageIndex - s.userReadIndex;
            TextView badge = (TextView) row.findViewById(R.id.session_item_badge);
            badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            badge.setText(unread > 99 ? "99+" : String.valueOf(unread));
            // Pinned sessions, those with a top time above 0, get a light grey background. White
            // is set explicitly for the others so a recycled pinned row doesn't keep its grey.
            row.setBackgroundColor(s.setSessionTopTime > 0 ? 0xFFF0F0F0 : Color.WHITE);
            return row;
        }
    };

    public SessionListPanel(Activity activity) {
        this.activity = activity;
        final ListView list = (ListView) activity.findViewById(R.id.main_session_list);
        list.setAdapter(adapter);
        activity.findViewById(R.id.main_messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatModule.getInstance().gotoSession(sessions.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showActions(sessions.get(position));
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
        // Refreshes on a session change, on the end of a session sync and on a new-count change.
        IntentFilter filter = new IntentFilter(EWeixinBroadcastSender.ACTION_SESSION_CHANGE);
        filter.addAction(EWeixinBroadcastSender.ACTION_SESSION_SYNC_COMPLETE);
        filter.addAction(EWeixinBroadcastSender.ACTION_FRESH_SESSION_NEW_COUNT);
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, filter);
    }

    public void release() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
    }

    public void refresh() {
        // Refills the same list in place; the adapter's methods and the listeners all read this
        // one final field.
        sessions.clear();
        sessions.addAll(ChatModule.getInstance().getSessionList());
        adapter.notifyDataSetChanged();
    }

    private void showActions(final ChatSession s) {
        // Captured when the dialog opens. The labels and the chosen action both follow these
        // values, so a change to the session made while the dialog is open is not seen.
        final boolean top = s.setSessionTopTime > 0;
        final boolean mute = s.mobileMsgNotifyOff;
        // The item order sets `which`: 0 toggles top, 1 toggles mute, 2 deletes.
        String[] items = {activity.getString(top ? R.string.session_list_cancel_top : R.string.session_list_top),
                activity.getString(mute ? R.string.session_list_notify_on : R.string.session_list_notify_off),
                activity.getString(R.string.session_list_delete)};
        new AlertDialog.Builder(activity).setTitle(s.typeName).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // Delete runs on the main thread and refreshes right away, without checking a
                // result.
                if (which == 2) {
                    ChatModule.getInstance().deleteChatSession(s.localSessionId, s.serverSessionId);
                    refresh();
                    return;
                }
                // The server calls run off the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        ChatModule chat = ChatModule.getInstance();
                        // Choice 1 sets notify-off to the opposite of the current mute state.
                        // Choice 0 cancels the pin if the session is pinned and sets it otherwise.
                        // A nonzero result shows a toast, and the list is refreshed either way.
                        final int ret = which == 1 ? chat.setSessionMsgNotifyOff(s.localSessionId, s.serverSessionId, !mute)
                                : top ? chat.cancelSessionTop(s.localSessionId, s.serverSessionId)
                                : chat.setSessionTop(s.localSessionId, s.serverSessionId);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ret != 0) {
                                    CustemToast.showToast(activity, activity.getString(R.string.session_list_failed));
                                }
                                refresh();
                            }
                        });
                    }
                }.start();
            }
        }).show();
    }
}
