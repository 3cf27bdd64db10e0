package com.lorretec.eweixin.portal.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.lorretec.eweixin.portalUI.chat.ChatRoute;
import com.selnotix.kkplus.AppHarness;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import Ice.StringHolder;
import KK.SessionMessage6e;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the chat rests on: session keys, @ and reply markup, preview texts, recall flags and the send answers. */
@RunWith(RobolectricTestRunner.class)
public class ChatModuleTest {
    private static final String LISI_CHAT = "0_1002";
    private final AppHarness host = new AppHarness();
    private final ChatModule cm = ChatModule.getInstance();

    @After
    public void tearDown() {
        host.stop();
    }

    /** zhangsan logged in, with Li Si's "你好" received; returns that message. */
    private ChatSessionMessage loginWithLiSisMessage() {
        ChatRoute.login(host);
        ChatRoute.send(host, "lisi", "你好");
        assertTrue(ChatRoute.until(host, () -> !cm.getSessionMessages(LISI_CHAT, 1e6f, 1).isEmpty()));
        return cm.getSessionMessages(LISI_CHAT, 1e6f, 1).get(0);
    }

    @Test
    public void aLocalSessionIdIsTheTypeValueAndTheTypeId() {
        assertEquals("1_42", cm.getLocalSessionId(EMessageSessionType.Group, 42));
        assertEquals("0_1002", cm.getLocalSessionId(EMessageSessionType.P2P, "1002"));
        assertArrayEquals(new String[]{"6", "1001"}, cm.splitLocalSessionId(cm.getLocalSessionId(EMessageSessionType.Broadcast, 1001)));
    }

    @Test
    public void atAndReplyMarkupBecomeTheIdsAndTheContentJson() throws Exception {
        ChatSessionMessage hello = loginWithLiSisMessage();
        String at = "hi @Li Si|1002\u0001and @所有人|-1\u0001";
        assertArrayEquals(new int[]{-1, 1002}, cm.getAtMemberIDList(at));
        JSONArray items = new JSONObject(cm.generateTextMsgJson(at)).getJSONArray("content");
        assertEquals(4, items.length());
        assertEquals("hi ", items.getJSONObject(0).getString("text"));
        assertEquals(2, items.getJSONObject(1).getInt("type"));
        assertEquals(1002, items.getJSONObject(1).getInt("replyMemberID"));
        assertEquals("Li Si", items.getJSONObject(1).getString("replyMemberName"));
        assertEquals(-1, items.getJSONObject(3).getInt("replyMemberID"));
        assertEquals("{\"content\":[{\"text\":\"plain\",\"type\":0}]}", cm.generateTextMsgJson("plain"));

        String quote = "\u0002Li Si|1002|" + hello.msgID + "|" + hello.msgIndex + "|" + LISI_CHAT + "|" + hello.localMsgID + "\u0003";
        assertArrayEquals(new int[]{1002}, cm.getReplyIDList(quote + "ok"));
        JSONObject reply = new JSONObject(cm.generateTextMsgJson(quote + "ok"));
        assertEquals(1002, reply.getInt("replyedID"));
        assertEquals(hello.msgID, reply.getInt("replyedMsgId"));
        assertTrue(reply.getString("replyedContent"), reply.getString("replyedContent").contains("你好"));
        assertEquals("ok", new JSONObject(reply.getString("replyContent")).getJSONArray("content").getJSONObject(0).getString("text"));
        assertEquals("replymsg null content", cm.generateTextMsgJson(quote + "  "));
    }

    @Test
    public void previewTextsFollowTheContentType() {
        loginWithLiSisMessage();
        String pic = "{\"content\":[{\"type\":0,\"text\":\"看\"},{\"type\":2,\"replyMemberID\":-1,\"replyMemberName\":\"x\"},{\"type\":1,\"uri\":\"res://1\"}]}";
        assertEquals("看@所有人\u0001[图片]", cm.getSesssionLastContent(LISI_CHAT, EMessageSessionType.P2P, EContentType.PicText, pic, 1002, "Li Si", 11));
        assertEquals("Li Si-Research:看@所有人\u0001[图片]",
                cm.getSesssionLastContent("1_9", EMessageSessionType.Group, EContentType.PicText, pic, 1002, "Li Si", 11));
        assertEquals("[文件]a.pdf", cm.getSesssionLastContent(LISI_CHAT, EMessageSessionType.P2P, EContentType.File, "{\"filename\":\"a.pdf\"}", 1002, "", 0));
        assertEquals("[语音]", cm.getSesssionLastContent(LISI_CHAT, EMessageSessionType.P2P, EContentType.Sound, "{}", 1002, "", 0));
        assertEquals("[广播] Li Si-Research发来一条广播", cm.getSesssionLastContent("6_1001", EMessageSessionType.Broadcast, EContentType.PicText, pic, 1002, "", 11));
        assertEquals("_k_k_error_", cm.getSesssionLastContent(LISI_CHAT, EMessageSessionType.P2P, EContentType.PicText, "not json", 1002, "", 0));
    }

    private static SessionMessage6e received(int msgID, String flag) {
        SessionMessage6e m = new SessionMessage6e();
        m.sessionID = 1;
        m.msgID = msgID;
        m.msgIdx = msgID;
        m.sender = RtcRoute.LISI;
        m.senderName = "Li Si";
        m.receiver = RtcRoute.ZHANGSAN;
        m.contentType = EContentType.PicText.value();
        m.content = "{\"content\":[{\"type\":0,\"text\":\"x\"}]}".getBytes(StandardCharsets.UTF_8);
        m.msgFlag = flag;
        m.atMemberIDList = new int[0];
        return m;
    }

    private int saved(int msgID, String flag) {
        cm.saveReceivedMessage(received(msgID, flag), LISI_CHAT, new StringHolder(), false, false);
        return ChatDAO.getChatsesseionMsgServerMsgID(LISI_CHAT, msgID).localMsgType;
    }

    /** "C" marks a message recalled (11), "D" recalled by an admin (13); a deleted message (16) stays deleted unless "D". */
    @Test
    public void recallFlagsMarkReceivedMessages() {
        loginWithLiSisMessage();
        assertEquals(11, saved(100, "C1"));
        assertEquals(13, saved(101, "D"));
        assertEquals(1, saved(102, ""));
        assertEquals(11, saved(102, "C"));
        assertEquals(1, saved(103, ""));
        cm.deleteChatMessage(ChatDAO.getChatsesseionMsgServerMsgID(LISI_CHAT, 103));
        assertEquals(16, saved(103, "C"));
        assertEquals(13, saved(103, "D"));
    }

    /** Sends a text to Li Si off the main thread, as the chat screen does; answers the send's code. */
    private int send(EMessageSessionType type, int to, String text, int[] state) throws Exception {
        ChatSessionMessage m = cm.createMessage(type, to, EContentType.PicText, cm.generateTextMsgJson(text), 0);
        Future<Integer> sent = Executors.newSingleThreadExecutor().submit(() -> cm.sendChatMessage(m));
        assertTrue(ChatRoute.until(host, sent::isDone));
        host.pump(100);
        state[0] = ((ChatSessionMessage) ChatDAO.getChatSessionMessage(m.localSessionId, m.localMsgID).get(0)).msgStats;
        return sent.get();
    }

    /** 611 an unknown user (the user-left broadcast), 614 a banned word, 617 a muted receiver (sent), 616 a muted sender. */
    @Test
    public void sendAnswersFailOrPassTheMessageWithTheirHints() throws Exception {
        loginWithLiSisMessage();
        List<String> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(EWeixinBroadcastSender.ACTION_USER_LEAVE_JOB));
        int[] state = new int[1];
        cm.startChatSession(EMessageSessionType.P2P, 4242, "Nobody", false);
        assertEquals(611, send(EMessageSessionType.P2P, 4242, "hi", state));
        assertEquals(2, state[0]);
        assertEquals(1, actions.size());

        host.server.messages().banWord("禁词");
        assertEquals(614, send(EMessageSessionType.P2P, RtcRoute.LISI, "有禁词", state));
        assertEquals(2, state[0]);
        assertEquals("消息含有敏感词，发送失败", ShadowToast.getTextOfLatestToast());

        host.server.messages().mute("lisi");
        assertEquals(0, send(EMessageSessionType.P2P, RtcRoute.LISI, "still", state));
        assertEquals(1, state[0]);
        assertTrue(ChatRoute.server(host, "zhangsan", "lisi").contains("still"));
        assertEquals("对方已被禁言", ShadowToast.getTextOfLatestToast());

        host.server.messages().mute("zhangsan");
        assertEquals(616, send(EMessageSessionType.P2P, RtcRoute.LISI, "muted", state));
        assertEquals(2, state[0]);
        assertEquals("你已被禁言，消息发送失败", ShadowToast.getTextOfLatestToast());
    }
}
