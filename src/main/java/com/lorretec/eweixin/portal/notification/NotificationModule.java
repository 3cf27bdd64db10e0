/*
 * postNotification shows one notification per session under a fixed tag, with an id taken from the
 * local session id's hashCode. Before replacing it, the method reads the shown notification's
 * number and adds one. notifyMessageGetEnd sums the numbers of every active notification with that
 * tag to set the launcher badge. Both methods are synchronized on the instance, so two posts for
 * the same session cannot read the same number.
 */
package com.lorretec.eweixin.portal.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.eweixin.broadcast.BroadcastSender;
import com.lorretec.eweixin.portal.chat.ChatDAO;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.selnotix.kkplus.R;

/**
 * The status-bar notifications of new messages: one a session, counting its messages until it is
 * tapped or dismissed. A tap sends the offline-push action ("openSession" with the server session
 * id), which opens the session.
 */
public class NotificationModule {
    private static final String CHANNEL = "kk_messages";
    private static final String TAG = "kk_session";
    private static NotificationModule instance;

    public static synchronized NotificationModule getInstance() {
        if (instance == null) {
            instance = new NotificationModule();
        }
        return instance;
    }

    public synchronized void postNotification(String localSessionId, String title, String content, Bitmap icon) {
        Context context = EasyMIApplication.getInstance();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel is required from API 26 on. Creating it again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.m05_str_mysettingnormal_newmsg_notify), NotificationManager.IMPORTANCE_HIGH));
        }
        ChatSession session = ChatDAO.getChatSession(localSessionId);
        // setPackage keeps the broadcast inside this app. A session missing from ChatDAO sends "0"
        // as its sessionID.
        Intent tap = new Intent(BroadcastSender.ACTION_OFFLINE_PUSH_CLICK_ACTION).setPackage(context.getPackageName())
                .putExtra("action", "openSession")
                .putExtra("sessionID", String.valueOf(session == null ? 0 : session.serverSessionId));
        // The request code is per session, so each session has its own PendingIntent.
        // FLAG_UPDATE_CURRENT puts the latest extras into an existing one.
        PendingIntent pending = PendingIntent.getBroadcast(context, localSessionId.hashCode(), tap,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        // Continues the count: a shown number of 3 becomes 4. Below API 23 find returns null, so
        // the number is always 1.
        Notification shown = find(nm, localSessionId);
        Notification n = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setNumber(shown == null ? 1 : shown.number + 1)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        // The same tag and id replace the session's earlier notification instead of adding
        // another.
        nm.notify(TAG, localSessionId.hashCode(), n);
    }

    /** The fetched messages are all notified: the launcher badge shows how many are waiting. */
    public synchronized void notifyMessageGetEnd() {
        Context context = EasyMIApplication.getInstance();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications needs API 23. Below it, the badge is left as it is.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        int count = 0;
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            if (TAG.equals(sbn.getTag())) {
                // Sessions showing 2 and 3 messages give a badge of 5.
                count += sbn.getNotification().number;
            }
        }
        DeskIconNumModule.setDeskIconNum(context, count);
    }

    private static Notification find(NotificationManager nm, String localSessionId) {
        if (Build.VERSION.SDK_INT >= 23) {
            for (StatusBarNotification sbn : nm.getActiveNotifications()) {
                if (TAG.equals(sbn.getTag()) && sbn.getId() == localSessionId.hashCode()) {
                    return sbn.getNotification();
                }
            }
        }
        return null;
    }
}
