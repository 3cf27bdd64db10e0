/*
 * Builds a left-side row with a square head icon and a column holding the sender's name above the
 * content. On every draw, it refills the icon and name from the message's sender. frame must run
 * before drawContentView because it creates the views that drawContentView writes to.
 * MessageItem.getView keeps that order.
 */
package com.lorretec.eweixin.portalUIPad.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.contact.ContactModule;

/** A message the user got, on the left: the sender's head icon and name over the content. */
public abstract class ItemWithNameAndHeadIcon extends MessageItem {
    private ImageView headIcon;
    private TextView name;

    ItemWithNameAndHeadIcon(Context context) {
        super(context);
    }

    @Override
    View frame(View content) {
        LinearLayout row = new LinearLayout(context);
        row.setPadding(16, 8, 0, 8);
        headIcon = new ImageView(context);
        // 40 density-independent units in pixels, truncated; for example, 120 at density 3.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        row.addView(headIcon, new LinearLayout.LayoutParams(size, size));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(12, 0, 0, 0);
        name = new TextView(context);
        name.setTextColor(0xFF999999);
        column.addView(name);
        column.addView(content);
        row.addView(column);
        return row;
    }

    @Override
    void drawContentView(ChatSessionMessage msg) {
        super.drawContentView(msg);
        // The icon comes from ContactModule by the sender's id and name, each time the item is
        // drawn.
        headIcon.setImageBitmap(ContactModule.getInstance().getPersonIcon(msg.senderId, msg.senderName));
        name.setText(msg.senderName);
    }
}
