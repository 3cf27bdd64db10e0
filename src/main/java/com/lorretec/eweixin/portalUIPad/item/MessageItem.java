/*
 * Base of the pad chat's message items. forMessage makes an item only for location messages. It
 * picks the send or receive subclass by comparing the sender with the current user, then fills in
 * the session, cacher and message. getView builds the side frame once, redraws the content on
 * every call, and then asks for a download of a resource that has not yet succeeded. The
 * long-press menu comes from the subclass's getSupportMenu. It forwards or recalls on background
 * threads and reports through toasts or a broadcast.
 */
package com.lorretec.eweixin.portalUIPad.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.chat.EContentType;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.chat.MessageRes;
import com.lorretec.eweixin.portal.chat.ResState;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portalUI.contact.ChooseUtil;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A message in the pad's chat: the frame of the sent (BaseSendItem) or received
 * (ItemWithNameAndHeadIcon) side around the content the subclass draws; its long-press menu
 * forwards or recalls the message. A resource the message shows is fetched once it is drawn without it.
 */
public abstract class MessageItem {
    private static final String TAG = "MessageItem";
    /** How long after sending a message may be recalled, in seconds. */
    private static final long RECALL_SECONDS = 120;
    /** The resources fetched in this run (each once). */
    private static Set<String> fetched;
    /**
     * The ChooseUtil callback of the latest forward. A new forward removes the old one first, so
     * at most one is registered at a time.
     */
    private static ChooseUtil.ChooseCallback forwarding;

    Context context;
    ChatSessionMessage msg;
    ChatSession session;
    /** The session is the user's chat with themselves. */
    boolean isFromYourself;
    List<String> menuList = new ArrayList<String>();
    ImageCacher imageCacher;
    private View view;

    MessageItem(Context context) {
        this.context = context;
    }

    /** The pad item of a message of a kind that has one (a location); null for the others. */
    public static MessageItem forMessage(Context context, ChatSession session, ChatSessionMessage msg, ImageCacher cacher) {
        if (msg.contentType != EContentType.Location) {
            return null;
        }
        // A sender id equal to the current user's id picks the send item; any other id picks the
        // receive item.
        MessageItem item = msg.senderId == UserManager.getInstance().getCurrUserID()
                ? new LocationMsgItemSend(context) : new LocationMsgItemReceive(context);
        item.session = session;
        item.imageCacher = cacher;
        // True only for a P2P session whose other party id is the current user's own id.
        item.isFromYourself = session.sessionType == EMessageSessionType.P2P && session.typeId == UserManager.getInstance().getCurrUserID();
        item.msg = msg;
        return item;
    }

    /** The item drawn with its message. */
    public View getView() {
        if (view == null) {
            view = frame(getContentView());
        }
        // Redrawn even when the view is reused, so the view shows the message as it is now.
        drawContentView(msg);
        // Called on every getView, but the fetched set limits each savePath to one download
        // request per process run.
        fetch(msg.contentObj);
        return view;
    }

    /**
     * Synchronized on the class because the set is static and shared by all items. It is created
     * lazily on the first call.
     */
    private static synchronized void fetch(Object res) {
        fetched = fetched == null ? new HashSet<String>() : fetched;
        // Requests a download only for a MessageRes that is not in SUCCESS, has a non-empty server
        // URL, and has a savePath new to the set. add returns false for a repeat, so this method
        // never requests the same path twice, even after a failed download.
        if (res instanceof MessageRes && ((MessageRes) res).resState != ResState.SUCCESS
                && !TextUtils.isEmpty(((MessageRes) res).serverURL) && fetched.add(((MessageRes) res).savePath)) {
            ChatModule.getInstance().downloadMessageRes((MessageRes) res);
        }
    }

    /** The side's frame around the content. */
    abstract View frame(View content);

    abstract View getContentView();

    void drawContentView(ChatSessionMessage msg) {
    }

    abstract String[] getSupportMenu() throws Exception;

    abstract View getMsgContentView();

    abstract ChatSessionMessage getForwardMsg(EMessageSessionType sessionType, int sessionID);

    /** The long-press menu of the message. */
    void checkLongClickEvent() {
        final String[] items;
        try {
            // A subclass may throw here; the error is logged and no menu appears.
            items = getSupportMenu();
        } catch (Exception e) {
            Log.error(TAG, "no menu", e);
            return;
        }
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picks are matched by the displayed label text, so the subclass's menu must use
                // exactly these strings. Any other label does nothing.
                if (items[which].equals(context.getString(R.string.m02_msg_control_forward))) {
                    forward();
                } else if (items[which].equals(context.getString(R.string.m02_msg_control_cancel))) {
                    recall();
                }
            }
        }).show();
    }

    boolean isMessageBetweenRecallAbleDuration(long sendTime) {
        // sendTime is in seconds. For example, a message sent at 1000 may still be recalled at
        // 1120 (a difference of 120) but not at 1121.
        return System.currentTimeMillis() / 1000 - sendTime <= RECALL_SECONDS;
    }

    /** The picture of the file, from the cache when it has it. */
    public Bitmap getBitmap(String path) {
        // With no cacher, each call decodes the file again. A failed decode returns null and is
        // not cached, so the next call tries again.
        Bitmap bitmap = imageCacher == null ? null : imageCacher.getFromCache(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null && imageCacher != null) {
                imageCacher.addToCache(path, bitmap);
            }
        }
        return bitmap;
    }

    /** Picks whom to send a copy to, then sends it to each of them. */
    private void forward() {
        // The class lock guards the static forwarding field across all items.
        synchronized (MessageItem.class) {
            if (forwarding != null) {
                ChooseUtil.getInstance().removeCallBack(forwarding);
            }
            forwarding = new ChooseUtil.ChooseCallback() {
                @Override
                public void onChooseResult(final List<ChatGroupMember> members) {
                    // Unregisters itself first, so a chosen result is handled only once.
                    ChooseUtil.getInstance().removeCallBack(this);
                    new Thread() {
                        @Override
                        public void run() {
                            for (ChatGroupMember m : members) {
                                // Group and discuss members map to their own session types; any
                                // other member type is sent to as a person.
                                EMessageSessionType type = m.type == ChatGroupMember.ChatGroupMemberType.GROUP ? EMessageSessionType.Group
                                        : m.type == ChatGroupMember.ChatGroupMemberType.DISCUSS ? EMessageSessionType.Discuss : EMessageSessionType.P2P;
                                // Starts the session for each member before sending the copy that
                                // getForwardMsg builds for that session type and id.
                                ChatModule.getInstance().startChatSession(type, m.memberID, m.name, false);
                                ChatModule.getInstance().sendChatMessage(getForwardMsg(type, m.memberID));
                            }
                        }
                    }.start();
                    // Shown as soon as the thread starts, before any of the sends complete.
                    CustemToast.showToast(context, context.getString(R.string.chat_forwarded));
                }
            };
            ChooseUtil.getInstance().addCallback(forwarding);
        }
        // The context must be an Activity here and in recall, because both cast it.
        ChooseUtil.getInstance().toChooseForward((Activity) context);
    }

    private void recall() {
        // Captures the current message, so the thread recalls this one even if msg is later
        // reassigned.
        final ChatSessionMessage m = msg;
        new Thread() {
            @Override
            public void run() {
                // A return of 0 counts as success and broadcasts a change for the message's
                // session and id. Any other value shows the failure toast on the UI thread.
                if (ChatModule.getInstance().reCallMessage(m) == 0) {
                    EWeixinBroadcastSender.getInstance().sendMessageChangeBC(m.localSessionId, m.localMsgID);
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustemToast.showToast(context, context.getString(R.string.chat_recall_failed));
                        }
                    });
                }
            }
        }.start();
    }
}
