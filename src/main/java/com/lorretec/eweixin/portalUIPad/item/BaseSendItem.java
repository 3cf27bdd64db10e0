/*
 * Puts a sent message's content in a right-aligned row. After the base drawing, it shows msg_error
 * only when the message's msgStats is 2. The subclass must assign msg_error before drawContentView
 * runs, because it is used here without a null check.
 */
package com.lorretec.eweixin.portalUIPad.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorretec.eweixin.portal.chat.ChatSessionMessage;

/** A message the user sent, on the right; sendWaiting and msg_error (the subclass's) show its sending state. */
public abstract class BaseSendItem extends MessageItem {
    ProgressBar sendWaiting;
    ImageView msg_error;

    BaseSendItem(Context context) {
        super(context);
    }

    @Override
    View frame(View content) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.RIGHT);
        // Raw pixel values: 8 above and below, 16 at the right edge.
        row.setPadding(0, 8, 16, 8);
        row.addView(content);
        return row;
    }

    @Override
    void drawContentView(ChatSessionMessage msg) {
        super.drawContentView(msg);
        msg_error.setVisibility(msg.msgStats == 2 ? View.VISIBLE : View.GONE);
    }
}
