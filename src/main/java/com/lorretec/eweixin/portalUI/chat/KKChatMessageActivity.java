package com.lorretec.eweixin.portalUI.chat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.FileUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.lorretec.easymi.engine.modal.location.LocationManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.chat.EContentType;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.chat.MessageRes;
import com.lorretec.eweixin.portal.chat.MessageResPTMsg;
import com.lorretec.eweixin.commonUI.callback.CallbackCenter;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.file.DownloadRecordManager;
import com.lorretec.eweixin.portal.file.FileChooser;
import com.lorretec.eweixin.portal.file.IMFileInfo;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portalUI.chatGroup.ChatGroupMemberListActivity;
import com.lorretec.eweixin.portalUI.file.ShowSessionFileClassifyActivity;
import com.lorretec.eweixin.portalUI.chat.util.BigPicScanActivity;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.contact.ChooseUtil;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.lorretec.eweixin.portal.permisson.PermissionResultCallBack;
import com.lorretec.eweixin.portal.permisson.PermissonCheckModule;
import com.lorretec.eweixin.portalUIPad.item.ImageCacher;
import com.lorretec.eweixin.portalUIPad.item.MessageItem;
import com.lorretec.eweixin.util.DeviceUtil;
import com.selnotix.kkplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import KK.EState;

/**
 * The chat screen of the session of extra "sessionID" (a local session id): its messages, older ones
 * pulled from the server when the list is scrolled back to its top, read marks sent while in front; a
 * composer for text (with @ members in groups, and a reply to a long-pressed message) and pictures
 * from ShowAlbumActivity; long-press actions reply, resend, recall, delete and forward, and on my
 * group or broadcast message that asked for receipts (its unread count shown) the receipts. On a
 * pad, location messages show as the pad's location items and the menu sends the device's position.
 */
public class KKChatMessageActivity extends TitleManageActivity {
    private static final String TAG = "KKChatMessageActivity";
    private static final int PAGE = 20;

    private final ChatModule cm = ChatModule.getInstance();
    /** Loads and read marks, in order. */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    /** Sends, resends, recalls and forwards, in order (sendChatMessage blocks). */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler();
    private final boolean pad = DeviceUtil.isPadVersion();
    private final ImageCacher imageCacher = new ImageCacher();
    /** The messages whose receipt counts were fetched. */
    private final java.util.Set<Integer> reportSynced = new java.util.HashSet<Integer>();
    private final List<Row> rows = new ArrayList<Row>();
    /** The @ members picked into the composer: name, then id. */
    private final List<String[]> atMembers = new ArrayList<String[]>();
    private String localId;
    private ChatSession session;
    private int me;
    /** The smallest index shown; -1 before any message. */
    private volatile float oldest = -1;
    private volatile boolean loading, noMoreOnServer, destroyed;
    /** Whether the screen is in front, so that its shown messages count as read. */
    private volatile boolean resumed;
    private ListView list;
    private EditText input;
    private MessageAdapter adapter;
    private ChatSessionMessage replyTo, forwardMsg;
    private boolean pickingPics, choosing;
    private int atPos = -1;
    private MediaPlayer player;
    private int playingId = -1;
    /** The first page: at least the unread messages. */
    private int firstPage;

    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String id = intent.getStringExtra(EWeixinBroadcastSender.EXTRA_SESSION_ID);
            if (id != null && !id.equals(localId)) {
                return;
            }
            if (EWeixinBroadcastSender.ACTION_PULL_HISTORY.equals(intent.getAction())) {
                final int max = intent.getIntExtra(EWeixinBroadcastSender.EXTRA_MAX_INDEX, 0);
                loader.execute(new Runnable() {
                    @Override
                    public void run() {
                        cm.getSessionMessagesFromServer(localId, max, PAGE, session.serverSessionId);
                    }
                });
            }
            reload(false);
        }
    };

    private final BroadcastReceiver picsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            List<String> paths = intent.getStringArrayListExtra("kk.send_multi_pics_list");
            if (!pickingPics || intent.getStringExtra("kk.send_multi_pics_requestcode") != null || paths == null) {
                return;
            }
            pickingPics = false;
            for (String path : paths) {
                sendPicture(path);
            }
        }
    };

    private final ChooseUtil.ChooseCallback chooseCallback = new ChooseUtil.ChooseCallback() {
        @Override
        public void onChooseResult(final List<ChatGroupMember> members) {
            ChooseUtil.getInstance().removeCallBack(this);
            choosing = false;
            final ChatSessionMessage msg = forwardMsg;
            forwardMsg = null;
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    cm.sendMsgForward(members, Collections.singletonList(msg));
                }
            });
            CustemToast.showToast(context, getString(R.string.chat_forwarded));
        }
    };

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        localId = getIntent().getStringExtra("sessionID");
        session = localId == null ? null : cm.getChatSession(localId);
        if (session == null) {
            finish();
            return;
        }
        setContentView(R.layout.kk_chat_message_activity);
        setTitleName(session.typeName == null ? "" : session.typeName);
        me = UserManager.getInstance().getCurrUserID();
        firstPage = Math.max(PAGE, getIntent().getIntExtra("unreadMsgCount", 0));
        setPlusIconText(getString(R.string.chat_menu));
        cm.initImageCache(this);
        list = (ListView) findViewById(R.id.chat_list);
        input = (EditText) findViewById(R.id.chat_input);
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        list.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && !rows.isEmpty()) {
                    reload(true);
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showActions(rows.get(position).m);
                return true;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Row r = rows.get(position);
                if (r.pic != null) {
                    // The chat's pictures, from this one on, in the viewer.
                    ArrayList<String> paths = cm.getSessionPicPathsOrderByIndex(localId);
                    startActivity(new Intent(context, BigPicScanActivity.class).putStringArrayListExtra("picPaths", paths)
                            .putExtra("index", Math.max(0, paths.indexOf(r.picPath))));
                    return;
                }
                playVoice(r);
            }
        });
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        findViewById(R.id.chat_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickingPics = true;
                startActivity(new Intent(context, ShowAlbumActivity.class).putExtra("max_count", 9));
            }
        });
        findViewById(R.id.chat_reply_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReply(null);
            }
        });
        // In a group, typing "@" picks the members to mention.
        if (session.sessionType == EMessageSessionType.Group || session.sessionType == EMessageSessionType.Discuss) {
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 1 && before == 0 && s.charAt(start) == '@' && !choosing) {
                        atPos = start + 1;
                        chooseAt(1);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        String draft = cm.getDraft(localId);
        if (draft != null && draft.indexOf('\u0001') < 0 && draft.indexOf('\u0002') < 0) {
            input.setText(draft);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(EWeixinBroadcastSender.ACTION_SESSION_CHANGE);
        filter.addAction(EWeixinBroadcastSender.ACTION_MESSAGE_CHANGE);
        filter.addAction(EWeixinBroadcastSender.ACTION_ADD_MESSAGE_ITEM);
        filter.addAction(EWeixinBroadcastSender.ACTION_MESSAGE_RECALL);
        filter.addAction(EWeixinBroadcastSender.ACTION_NEW_MESSAGE_RECEIVED);
        filter.addAction(EWeixinBroadcastSender.ACTION_PULL_HISTORY);
        filter.addAction(EWeixinBroadcastSender.ACTION_MESSAGE_REPORT_CHANGE);
        LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(picsReceiver, new IntentFilter(ShowAlbumActivity.ACTION_SEND_MULTI_PICS));
        reload(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        choosing = false;
        resumed = true;
        if (localId != null) {
            cm.setCurrentLocalSessionId(localId);
        }
        if (adapter != null) {
            reload(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        cm.setCurrentLocalSessionId("");
        if (input != null) {
            String text = input.getText().toString();
            String draft = cm.getDraft(localId);
            if (text.length() > 0 || (draft != null && draft.length() > 0)) {
                cm.saveDraft(localId, text);
            }
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (adapter != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(changeReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(picsReceiver);
            ChooseUtil.getInstance().removeCallBack(chooseCallback);
        }
        stopVoice();
        loader.shutdown();
        sender.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    /**
     * Reads the shown range again (older: one page more, pulled from the server when the store has
     * no more), then, while the screen is in front, marks the session read up to its newest message.
     */
    private void reload(final boolean older) {
        if (destroyed || older && loading) {
            return;
        }
        loading |= older;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    session = cm.getChatSession(localId);
                    if (older) {
                        float top = oldest < 0 ? 1e6f : oldest - 0.01f;
                        int n = oldest < 0 ? firstPage : PAGE;
                        List<ChatSessionMessage> page = cm.getSessionMessages(localId, top, n);
                        if (page.size() < n && !noMoreOnServer) {
                            float low = page.isEmpty() ? oldest : minIndex(page);
                            int from = low < 0 ? session.maxMessageIndex : (int) Math.ceil(low) - 1;
                            if (from > 0 && session.serverSessionId > 0
                                    && cm.getSessionMessagesFromServer(localId, from, n, session.serverSessionId)) {
                                page = cm.getSessionMessages(localId, top, n);
                            } else {
                                noMoreOnServer = true;
                            }
                        }
                        if (!page.isEmpty()) {
                            oldest = oldest < 0 ? minIndex(page) : Math.min(oldest, minIndex(page));
                        }
                    }
                    List<ChatSessionMessage> all = cm.getSessionMessages(localId, Math.max(oldest, 0), 1e6f);
                    if (oldest < 0 && !all.isEmpty()) {
                        oldest = minIndex(all);
                    }
                    // A receipt's counts once the server has the message (its state push may come before that).
                    for (ChatSessionMessage m : all) {
                        if (m.senderId == me && m.msgID > 0 && m.reportState == ChatSessionMessage.REPORT_STATE.SENDING
                                && reportSynced.add(m.msgID)) {
                            cm.syncMessageReport(localId, m.msgID);
                        }
                    }
                    final List<Row> fresh = toRows(all);
                    session = cm.getChatSession(localId);
                    if (resumed && session.serverSessionId > 0 && session.maxMessageIndex > session.userReadIndex) {
                        cm.markMessageReaded(session.sessionType, localId, session.serverSessionId, session.maxMessageIndex);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed) {
                                return;
                            }
                            int added = fresh.size() - rows.size();
                            rows.clear();
                            rows.addAll(fresh);
                            adapter.notifyDataSetChanged();
                            if (older && added > 0) {
                                list.setSelection(added);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.error(TAG, "load messages failed", e);
                } finally {
                    if (older) {
                        loading = false;
                    }
                }
            }
        });
    }

    private static float minIndex(List<ChatSessionMessage> msgs) {
        float min = Float.MAX_VALUE;
        for (ChatSessionMessage m : msgs) {
            min = Math.min(min, m.msgIndex);
        }
        return min;
    }

    /** The shown form of each message, in index order; deleted messages and recall events are left out. */
    private List<Row> toRows(List<ChatSessionMessage> msgs) {
        Collections.sort(msgs, new Comparator<ChatSessionMessage>() {
            @Override
            public int compare(ChatSessionMessage a, ChatSessionMessage b) {
                return Float.compare(a.msgIndex, b.msgIndex);
            }
        });
        List<Row> out = new ArrayList<Row>();
        for (ChatSessionMessage m : msgs) {
            if (m.localMsgType == 16 || m.localMsgType == 12) {
                continue;
            }
            Row r = new Row();
            r.m = m;
            r.mine = m.senderId == me;
            if (m.localMsgType == 11 || m.localMsgType == 13) {
                r.hint = r.mine ? getString(R.string.chat_recalled_mine) : getString(R.string.chat_recalled_other, m.senderName);
            } else if (m.contentType == EContentType.Event) {
                r.hint = m.content;
            } else if (m.contentType == EContentType.PicText || m.contentType == EContentType.Reply
                    || m.contentType == EContentType.Text || m.contentType == EContentType.Sound) {
                r.text = m.contentType == EContentType.Sound ? "" : textOf(m.content, false);
                List<MessageRes> res = cm.getMessageRes(localId, m.localMsgID);
                MessageRes first = res == null || res.isEmpty() ? null : res.get(0);
                if (first != null && m.contentType == EContentType.Sound) {
                    r.voicePath = first.savePath;
                    r.text = getString(R.string.chat_voice_format, (int) first.dataSize);
                } else if (first != null && first.savePath != null && new File(first.savePath).isFile()) {
                    r.pic = decode(first.savePath);
                    r.picPath = first.savePath;
                } else if (first != null && r.text.length() == 0) {
                    r.text = getString(R.string.chat_picture_hint);
                }
            } else {
                r.text = cm.getSesssionLastContent(localId, EMessageSessionType.P2P, m.contentType, m.content,
                        m.senderId, m.senderName, m.senderDepartment);
            }
            out.add(r);
        }
        return out;
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 320);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }

    /** The text of a message's content JSON: its text parts and @ names, a reply with its quote. */
    private String textOf(Object json, boolean pics) {
        if (json instanceof String && ((String) json).trim().startsWith("{")) {
            try {
                json = JSONParser.parse((String) json);
            } catch (Exception e) {
                return (String) json;
            }
        }
        if (!(json instanceof Map)) {
            return json == null ? "" : String.valueOf(json);
        }
        Map<?, ?> map = (Map<?, ?>) json;
        StringBuilder b = new StringBuilder();
        if (map.containsKey("replyedID")) {
            b.append('「').append(String.valueOf(map.get("replyedName")).replace("\"", "")).append("：")
                    .append(textOf(map.get("replyedContent"), true)).append("」\n")
                    .append(textOf(map.get("replyContent"), false));
        } else if (map.get("content") instanceof Object[]) {
            for (Object o : (Object[]) map.get("content")) {
                Map<?, ?> item = (Map<?, ?>) o;
                Object type = item.get("type");
                if (Integer.valueOf(0).equals(type)) {
                    b.append(item.get("text"));
                } else if (Integer.valueOf(2).equals(type)) {
                    b.append('@').append(item.get("replyMemberName")).append(' ');
                } else if (pics) {
                    b.append(getString(R.string.chat_picture_hint));
                }
            }
        }
        return b.toString();
    }

    /** The message's parts as the sender reads them: its texts and @ names, and its pictures with their resources. */
    private List<MessageResPTMsg> partsOf(ChatSessionMessage m) {
        List<MessageResPTMsg> parts = new ArrayList<MessageResPTMsg>();
        try {
            Map<String, Object> map = JSONParser.parse(m.content);
            Object content = map.containsKey("replyContent") ? map.get("replyContent") : map;
            if (content instanceof String) {
                content = JSONParser.parse((String) content);
            }
            List<MessageRes> res = cm.getMessageRes(m.localSessionId, m.localMsgID);
            int next = 0;
            for (Object o : (Object[]) ((Map<?, ?>) content).get("content")) {
                Map<?, ?> item = (Map<?, ?>) o;
                MessageResPTMsg part = new MessageResPTMsg();
                part.type = (Integer) item.get("type") == 1 ? 1 : 0;
                part.content = part.type == 1 ? "" : item.get("text") != null ? (String) item.get("text") : "@" + item.get("replyMemberName");
                if (part.type == 1 && res != null && next < res.size()) {
                    part.res = res.get(next++);
                }
                parts.add(part);
            }
        } catch (Exception e) {
            Log.error(TAG, "parts of message failed", e);
        }
        return parts;
    }

    /** Sends the composer's text, with its @ and reply markup; an empty text is not sent. */
    private void sendText() {
        String text = input.getText().toString();
        if (text.trim().length() == 0) {
            return;
        }
        for (String[] at : atMembers) {
            text = text.replace("@" + at[0] + " ", "@" + at[0] + "|" + at[1] + "\u0001");
        }
        if (replyTo != null) {
            ChatSessionMessage r = replyTo;
            text = "\u0002" + r.senderName + "|" + r.senderId + "|" + r.msgID + "|" + r.msgIndex + "|"
                    + r.localSessionId + "|" + r.localMsgID + "\u0003" + text;
        }
        input.setText("");
        atMembers.clear();
        setReply(null);
        final String raw = text;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                String json = cm.generateTextMsgJson(raw);
                if (json == null || "replymsg null content".equals(json)) {
                    return;
                }
                boolean reply = json.contains("\"replyedID\"");
                ChatSessionMessage m = cm.createMessage(session.sessionType, session.typeId,
                        reply ? EContentType.Reply : EContentType.PicText, json, 0);
                int[] at = cm.getAtMemberIDList(raw);
                if (reply) {
                    int[] ids = cm.getReplyIDList(raw);
                    int[] all = new int[ids.length + at.length];
                    System.arraycopy(ids, 0, all, 0, ids.length);
                    System.arraycopy(at, 0, all, ids.length, at.length);
                    m.atState = EState.Deleted;
                    m.atMemberIDList = all;
                } else if (at.length > 0) {
                    m.atState = EState.Valid;
                    m.atMemberIDList = at;
                }
                m.contentObjList = partsOf(m);
                cm.sendChatMessage(m);
            }
        });
    }

    /** Sends one picture: its copy, turned and scaled, becomes the message's resource and is uploaded on send. */
    private void sendPicture(final String path) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                ChatSessionMessage m = cm.createMessage(session.sessionType, session.typeId, EContentType.PicText,
                        cm.generatePicMsgJson("", new File(path).length()), 0);
                MessageRes res = (MessageRes) m.contentObj;
                if (res != null && !cm.compressImage(m.localSessionId, m.localMsgID, path, res.savePath, cm.getPicOritation(path))) {
                    try {
                        FileUtil.copyFile(path, res.savePath);
                    } catch (Exception e) {
                        Log.error(TAG, "copy picture failed", e);
                        cm.deleteChatMessage(m);
                        reload(false);
                        return;
                    }
                }
                if (res != null) {
                    res.dataSize = new File(res.savePath).length();
                    cm.updateMsgRes(res);
                }
                m.contentObjList = partsOf(m);
                cm.sendChatMessage(m);
            }
        });
    }

    private void setReply(ChatSessionMessage m) {
        replyTo = m;
        findViewById(R.id.chat_reply_bar).setVisibility(m == null ? View.GONE : View.VISIBLE);
        if (m != null) {
            ((TextView) findViewById(R.id.chat_reply_text)).setText(getString(R.string.chat_reply_format, m.senderName, textOf(m.content, true)));
            input.requestFocus();
        }
    }

    /** The chat's menu: the session's files, a file of them to send, and in a group its members. */
    @Override
    protected void onClickPlusIcon() {
        final boolean group = session.sessionType == EMessageSessionType.Group || session.sessionType == EMessageSessionType.Discuss;
        String[] items = group ? new String[]{getString(R.string.chat_menu_files), getString(R.string.chat_menu_send_file),
                getString(R.string.chat_menu_members), getString(R.string.chat_menu_at_several)}
                : new String[]{getString(R.string.chat_menu_files), getString(R.string.chat_menu_send_file)};
        final int location = pad ? items.length : -1;
        if (pad) {
            items = Arrays.copyOf(items, items.length + 1);
            items[location] = getString(R.string.chat_menu_location);
        }
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == location) {
                    sendLocation();
                } else if (which == 2) {
                    startActivity(new Intent(KKChatMessageActivity.this, ChatGroupMemberListActivity.class)
                            .putExtra("groupID", session.typeId).putExtra(ChatGroupMemberListActivity.EXTRA_CHOOSE_MODE, 0));
                } else if (which == 3) {
                    choosing = true;
                    int at = Math.max(input.getSelectionStart(), 0);
                    input.getText().insert(at, "@");
                    atPos = at + 1;
                    chooseAt(2);
                } else {
                    if (which == 1) {
                        FileChooser.setOnChooseFileListener(new FileChooser.OnChooseFileListener() {
                            @Override
                            public void onChooseFile(final KKFile file) {
                                sender.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        cm.sendFileMsg(file, Collections.singletonList(sessionMember()), null);
                                    }
                                });
                            }
                        });
                    }
                    startActivity(new Intent(KKChatMessageActivity.this, ShowSessionFileClassifyActivity.class)
                            .putExtra("type", (which == 0 ? DownloadRecordManager.VISIT_TYPE.FILE_BROWSER
                                    : DownloadRecordManager.VISIT_TYPE.FILE_CHOOSER).ordinal())
                            .putExtra("title", getString(R.string.chat_menu_files))
                            .putExtra("localSessionID", localId)
                            .putExtra("classify_list", IMFileInfo.getSessionFiles(localId)));
                }
            }
        }).show();
    }

    /** Sends the device's position (Android's last fix) as a location message. */
    private void sendLocation() {
        PermissonCheckModule.getInstance().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionResultCallBack() {
            @Override
            public void onResult(boolean granted) {
                if (!granted) {
                    CustemToast.showToast(context, getString(R.string.location_none));
                    return;
                }
                LocationManager.getInstance().getLocation(new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation where) {
                        LocationManager.getInstance().stopLocatonClient(this);
                        if (where.getLocType() == BDLocation.TypeServerError || where.getLocType() == BDLocation.TypeNetWorkException
                                || where.getLocType() == BDLocation.TypeCriteriaException) {
                            CustemToast.showToast(context, getString(R.string.location_none));
                            return;
                        }
                        final PoiInfo poi = new PoiInfo();
                        poi.name = getString(R.string.location_my);
                        poi.address = getString(R.string.location_coordinates, where.getLongitude(), where.getLatitude());
                        poi.location = new LatLng();
                        poi.location.longitude = where.getLongitude();
                        poi.location.latitude = where.getLatitude();
                        sender.execute(new Runnable() {
                            @Override
                            public void run() {
                                cm.sendChatMessage(cm.createMessage(session.sessionType, session.typeId, EContentType.Location,
                                        cm.generatereLocationMsgJson(poi), 0));
                            }
                        });
                    }
                });
            }
        });
    }

    /** This chat's other side as a chooser entry: the person, the group or the discussion. */
    private ChatGroupMember sessionMember() {
        ChatGroupMember to = new ChatGroupMember();
        to.memberID = session.typeId;
        to.name = session.typeName;
        to.type = session.sessionType == EMessageSessionType.Group ? ChatGroupMember.ChatGroupMemberType.GROUP
                : session.sessionType == EMessageSessionType.Discuss ? ChatGroupMember.ChatGroupMemberType.DISCUSS
                : ChatGroupMember.ChatGroupMemberType.PERSON;
        return to;
    }

    /** The @ picker, the group's member list: one member (mode 1) or several with "all" (mode 2). */
    private void chooseAt(int mode) {
        choosing = true;
        CallbackCenter.getInstance().register("chat_at", new ChatGroupMemberListActivity.SelectCallback() {
            @Override
            public void onChooseResult(ChatGroupMemberListActivity activity, String tag,
                                       List<ChatGroupMember> deptList, List<ChatGroupMember> personList) {
                CallbackCenter.getInstance().register("chat_at", null);
                choosing = false;
                insertAt(personList);
                activity.notifyClose();
            }
        });
        startActivity(new Intent(this, ChatGroupMemberListActivity.class)
                .putExtra("groupID", session.typeId)
                .putExtra(ChatGroupMemberListActivity.EXTRA_CHOOSE_MODE, mode)
                .putExtra(ChatGroupMemberListActivity.EXTRA_EXCLUDE_DEPARTMENT, true)
                .putExtra(ChatGroupMemberListActivity.EXTRA_AT_ALL, mode == 2)
                .putExtra(ChatGroupMemberListActivity.EXTRA_CALLBACK_ID, "chat_at")
                .putExtra(ChatGroupMemberListActivity.EXTRA_CALLBACK_FLAG, localId));
    }

    /** Opens the contact chooser to forward msg. */
    private void choose(ChatSessionMessage msg) {
        forwardMsg = msg;
        choosing = true;
        ChooseUtil.getInstance().removeCallBack(chooseCallback);
        ChooseUtil.getInstance().addCallback(chooseCallback);
        ChooseUtil.getInstance().toChooseForward(this);
    }

    /** Puts the chosen members' names after the typed "@". */
    private void insertAt(List<ChatGroupMember> members) {
        StringBuilder b = new StringBuilder();
        for (ChatGroupMember member : members) {
            b.append(b.length() == 0 ? "" : "@").append(member.getNameN18i()).append(' ');
            atMembers.add(new String[]{member.getNameN18i(), String.valueOf(member.memberID)});
        }
        int pos = Math.min(Math.max(atPos, 0), input.length());
        input.getText().insert(pos, b);
        input.setSelection(pos + b.length());
    }

    private void showActions(final ChatSessionMessage m) {
        if (m.localMsgType == 11 || m.contentType == EContentType.Event) {
            return;
        }
        final boolean mine = m.senderId == me;
        final List<Integer> actions = new ArrayList<Integer>();
        actions.add(R.string.chat_action_reply);
        if (mine && m.msgStats == 2) {
            actions.add(R.string.chat_action_resend);
        }
        if (mine && m.msgStats == 1 && m.messageSessionType != EMessageSessionType.SigService) {
            actions.add(R.string.chat_action_recall);
        }
        actions.add(R.string.chat_action_delete);
        if (m.msgStats != 0 && m.msgStats != 2 && (m.contentType == EContentType.PicText || m.contentType == EContentType.Reply)) {
            actions.add(R.string.chat_action_forward);
        }
        if (mine && m.msgID > 0 && m.reportState != ChatSessionMessage.REPORT_STATE.NO_REPORT
                && (m.messageSessionType == EMessageSessionType.Group || m.messageSessionType == EMessageSessionType.Discuss
                || m.messageSessionType == EMessageSessionType.Broadcast)) {
            actions.add(R.string.chat_action_report);
        }
        String[] items = new String[actions.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = getString(actions.get(i));
        }
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doAction(actions.get(which), m);
            }
        }).show();
    }

    private void doAction(int action, final ChatSessionMessage m) {
        if (action == R.string.chat_action_reply) {
            setReply(m);
        } else if (action == R.string.chat_action_resend) {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    if (m.contentObjList == null) {
                        m.contentObjList = partsOf(m);
                    }
                    cm.sendFailedChatMessage(m);
                }
            });
        } else if (action == R.string.chat_action_recall) {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    // The server tells the other members itself (its CancelMessage event).
                    if (cm.reCallMessage(m) != 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustemToast.showToast(context, getString(R.string.chat_recall_failed));
                            }
                        });
                    }
                    reload(false);
                }
            });
        } else if (action == R.string.chat_action_report) {
            startActivity(new Intent(this, MessageReportActivity.class).putExtra("serverMsgId", m.msgID).putExtra("localSessionId", localId));
        } else if (action == R.string.chat_action_delete) {
            cm.deleteChatMessage(m);
            reload(false);
        } else if (action == R.string.chat_action_forward) {
            // sendMsgForward sends a picture resource as a picture and a string as a text.
            MessageRes pic = null;
            for (MessageResPTMsg part : partsOf(m)) {
                pic = part.type == 1 && pic == null ? part.res : pic;
            }
            m.contentObj = pic != null && m.contentType == EContentType.PicText ? pic : textOf(m.content, false);
            choose(m);
        }
    }

    /** Plays a voice message, or stops the one playing. */
    private void playVoice(Row r) {
        boolean same = playingId == r.m.localMsgID;
        stopVoice();
        if (r.voicePath == null || same) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(r.voicePath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            player.prepare();
            player.start();
            playingId = r.m.localMsgID;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.error(TAG, "play voice failed", e);
            stopVoice();
        }
    }

    private void stopVoice() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingId = -1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static class Row {
        ChatSessionMessage m;
        boolean mine;
        String hint, text, voicePath, picPath;
        Bitmap pic;
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /** 1: a pad message item. */
        @Override
        public int getItemViewType(int position) {
            Row r = rows.get(position);
            return pad && r.hint == null && r.m.contentType == EContentType.Location ? 1 : 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (getItemViewType(position) == 1) {
                return MessageItem.forMessage(KKChatMessageActivity.this, session, rows.get(position).m, imageCacher).getView();
            }
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.kk_chat_message_item, parent, false);
            }
            Row r = rows.get(position);
            TextView hint = (TextView) view.findViewById(R.id.chat_item_hint);
            LinearLayout row = (LinearLayout) view.findViewById(R.id.chat_item_row);
            hint.setVisibility(r.hint != null ? View.VISIBLE : View.GONE);
            row.setVisibility(r.hint != null ? View.GONE : View.VISIBLE);
            if (r.hint != null) {
                hint.setText(r.hint);
                return view;
            }
            row.setGravity(r.mine ? Gravity.RIGHT : Gravity.LEFT);
            TextView name = (TextView) view.findViewById(R.id.chat_item_name);
            name.setVisibility(r.mine ? View.GONE : View.VISIBLE);
            name.setText(r.m.senderName);
            ImageView image = (ImageView) view.findViewById(R.id.chat_item_image);
            Bitmap bitmap = r.pic;
            if (r.voicePath != null) {
                boolean playing = playingId == r.m.localMsgID;
                bitmap = r.mine ? (playing ? cm.sendSoundItem1 : cm.sendSoundItemMain) : (playing ? cm.receiveSoundItem1 : cm.receiveSoundItem3);
            }
            image.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
            image.setImageBitmap(bitmap);
            image.setContentDescription(r.pic != null ? getString(R.string.chat_picture_hint) : null);
            TextView text = (TextView) view.findViewById(R.id.chat_item_text);
            text.setVisibility(r.text != null && r.text.length() > 0 ? View.VISIBLE : View.GONE);
            text.setText(r.text);
            TextView state = (TextView) view.findViewById(R.id.chat_item_state);
            int s = !r.mine ? 0 : r.m.msgStats == 2 ? R.string.chat_state_failed : r.m.msgStats == 0 ? R.string.chat_state_sending : 0;
            int unread = r.m.report_count - r.m.readed_report_count;
            String receipt = s != 0 || !r.mine || r.m.reportState == ChatSessionMessage.REPORT_STATE.NO_REPORT || r.m.report_count <= 0 ? null
                    : unread > 0 ? getString(R.string.chat_report_unread, unread) : getString(R.string.chat_report_all_read);
            state.setVisibility(s != 0 || receipt != null ? View.VISIBLE : View.GONE);
            state.setTextColor(receipt != null ? 0xFF1E88E5 : 0xFFE53935);
            if (s != 0) {
                state.setText(s);
            } else if (receipt != null) {
                state.setText(receipt);
            }
            return view;
        }
    }
}
