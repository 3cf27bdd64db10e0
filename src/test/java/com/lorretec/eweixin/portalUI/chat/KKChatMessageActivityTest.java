/*
 * These Robolectric tests drive the chat screen end to end through AppHarness and the ChatRoute
 * and RtcRoute helpers. Each test seeds the replacement server with messages, logs zhangsan in and
 * acts on the UI, then checks both the shown views and what the server stored. Waits poll with
 * ChatRoute.until or host.pump, because the main looper, started services and started activities
 * only advance while the harness pumps.
 */
package com.lorretec.eweixin.portalUI.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.easymi.was.plugin.image.ImagePluginTest;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.lorretec.eweixin.portalUI.chat.util.BigPicScanActivity;
import com.lorretec.eweixin.portalUI.contact.ChooseContactActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KKChatMessageActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own harness and
     * its own list of screens.
     */
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        // Destroys screens top first and then services, stops the servers, clears the app's static
        // state and recreates the application, so singletons such as ChatModule do not carry this
        // test's user or sessions into the next test.
        host.stop();
    }

    private int rows() {
        // Counts adapter items, not child views, so rows scrolled off screen are counted too.
        return ((ListView) host.find(R.id.chat_list)).getAdapter().getCount();
    }

    /** On the pad: the Messages tab lists the session; the chat shows its newest page, and scrolling back to the top pulls the rest. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void theMessagesTabListsTheSessionAndTheChatPullsOlderHistoryOnScrollBack() {
        RtcRoute.servers(host);
        // Thirty messages are more than one page: the chat first shows 20, and 10 older ones
        // remain on the server.
        for (int i = 1; i <= 30; i++) {
            ChatRoute.send(host, "lisi", "m" + i);
        }
        // zhangsan answered on another device: the session is read.
        host.server.messages().send("zhangsan", 0, RtcRoute.LISI, 1, "{\"content\":[{\"type\":0,\"text\":\"seen\"}]}", "");
        ChatRoute.padLogin(host);
        // The texts() message dumps everything visible when the wait fails.
        assertTrue(host.texts(), ChatRoute.until(host, () -> host.findText("seen") != null));
        assertFalse(host.find(R.id.session_item_badge).isShown());

        ChatRoute.open(host, "Li Si");
        // Twenty rows is the newest page: m11 to m30 without zhangsan's reply, or m12 to m30 with
        // it.
        assertTrue(ChatRoute.until(host, () -> rows() == 20));
        ListView list = (ListView) host.find(R.id.chat_list);
        // Selecting row 0 only moves the list; the older page loads when the scroll listener sees
        // the idle state, so that state is delivered by hand through the private listener field.
        list.setSelection(0);
        host.pump(50);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 31 rows are m1 to m30 plus zhangsan's "seen", all now loaded.
        assertTrue(ChatRoute.until(host, () -> rows() == 31));
        // The list is oldest first, so position 0 holds the first message sent.
        assertEquals("m1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.chat_item_text)).getText().toString());
    }

    /** Two texts and a picture reach the other account's session on the server; a blank text is not sent. */
    @Test
    public void sendsTwoTextsAndAPictureButNoBlankText() throws Exception {
        ChatRoute.login(host);
        // The session starts with this message, which is also the first line of the server log
        // checked below.
        ChatRoute.send(host, "lisi", "你好");
        ChatRoute.open(host, "Li Si");
        ChatRoute.type(host, "one");
        ChatRoute.type(host, "two");
        ChatRoute.type(host, "   ");

        // Puts one 1600×1200 JPEG into the test media store, so the album grid has exactly one
        // item.
        ImagePluginTest.MediaStoreProvider.put("p1.jpg", ImagePluginTest.jpeg(1600, 1200));
        host.click(R.id.chat_pic);
        GridView grid = (GridView) host.waitFor(ShowAlbumActivity.class).findViewById(R.id.album_grid);
        // Pumping lets the grid lay out; before that, getChildAt(0) can be null.
        host.pump(100);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.pump(50);
        host.findText("完成(1/9)").performClick();

        // The blank entry is missing from the server log, and the picture appears as the [pic]
        // line.
        assertTrue(ChatRoute.until(host, () -> ChatRoute.server(host, "zhangsan", "lisi").equals("你好\none\ntwo\n[pic]\n")));
        // The four rows are 你好, one, two and the picture.
        assertTrue(ChatRoute.until(host, () -> rows() == 4));
        // The blank text stays in the input box: it was neither sent nor cleared.
        assertEquals("   ", ((TextView) host.find(R.id.chat_input)).getText().toString());
        // A tap on the picture opens the chat's pictures.
        ListView list = (ListView) host.find(R.id.chat_list);
        // The image view shows only after the picture row has loaded, so the test waits for it
        // before tapping.
        assertTrue(ChatRoute.until(host, () -> list.getChildAt(3) != null && list.getChildAt(3).findViewById(R.id.chat_item_image).isShown()));
        list.performItemClick(list.getChildAt(3), 3, 3);
        // The picture viewer gets the paths of the chat's pictures, and this chat has one.
        assertEquals(1, host.waitFor(BigPicScanActivity.class).getIntent().getStringArrayListExtra("picPaths").size());
    }

    /** A message from another account shows in the list with its badge and a notification; tapping it opens the chat. */
    @Test
    public void anIncomingMessageIsListedWithItsBadgeAndItsNotificationOpensTheChat() throws Exception {
        ChatRoute.login(host);
                ChatRoute.send(host, "lisi", "晚上好");
        assertTrue(ChatRoute.until(host, () -> host.findText("晚上好") != null));
        // One unread message gives the badge a count of 1.
        assertEquals("1", ((TextView) host.find(R.id.session_item_badge)).getText().toString());
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ChatRoute.until(host, () -> shadowOf(nm).size() == 1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Li Si", shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n).getContentText().toString().contains("晚上好"));

        // Firing the notification's PendingIntent starts an activity, which the harness opens on
        // its next pump.
        n.contentIntent.send();
        KKChatMessageActivity chat = host.waitFor(KKChatMessageActivity.class);
        assertNotNull(host.texts(), chat);
        assertTrue(host.texts(), host.texts().contains("晚上好"));
    }

    /** Recalling a sent message marks it on the server and in the chat; deleting one takes it off this chat only. */
    @Test
    public void aMessageThatComesWhileTheChatIsHiddenIsReadOnceItShows() {
        ChatRoute.login(host);
        ChatRoute.send(host, "lisi", "你好");
        KKChatMessageActivity chat = ChatRoute.open(host, "Li Si");
        String localId = chat.getIntent().getStringExtra("sessionID");
        ChatModule cm = ChatModule.getInstance();
        // While the chat is open, its read index catches up with the newest message index.
        assertTrue(ChatRoute.until(host, () -> cm.getChatSession(localId).userReadIndex == cm.getChatSession(localId).maxMessageIndex));
        int read = cm.getChatSession(localId).userReadIndex;

        // Pausing and stopping the activity is how the chat goes into the background.
        host.controllerOf(chat).pause().stop();
        ChatRoute.send(host, "lisi", "晚上好");
        assertTrue(ChatRoute.until(host, () -> cm.getChatSession(localId).maxMessageIndex > read));
        // Pumping for half a second gives a read mark time to happen, so the check on the next
        // line means something.
        host.pump(500);
        assertEquals(read, cm.getChatSession(localId).userReadIndex);

        // Restarting and resuming brings the chat back to the front, which should advance the read
        // index.
        host.controllerOf(chat).restart().resume();
        assertTrue(ChatRoute.until(host, () -> cm.getChatSession(localId).userReadIndex > read));
    }

    @Test
    public void recallAndDelete() {
        ChatRoute.login(host);
        ChatRoute.send(host, "lisi", "你好");
        ChatRoute.open(host, "Li Si");
        ChatRoute.type(host, "oops");
        assertTrue(ChatRoute.until(host, () -> ChatRoute.server(host, "zhangsan", "lisi").contains("oops")));
        host.pump(300);

        ChatRoute.longPress(host, "oops");
        ChatRoute.tapRow(host.findText("撤回"));
        assertTrue(ChatRoute.until(host, () -> host.findText("你撤回了一条消息") != null));
        // The server keeps the recalled message, marked as recalled.
        assertEquals("你好\n(recalled)oops\n", ChatRoute.server(host, "zhangsan", "lisi"));
        assertNull(host.findText("oops"));

        ChatRoute.longPress(host, "你好");
        ChatRoute.tapRow(host.findText("删除"));
        assertTrue(ChatRoute.until(host, () -> host.findText("你好") == null));
        // Deleting is local: the server log still starts with 你好.
        assertTrue(ChatRoute.server(host, "zhangsan", "lisi").startsWith("你好\n"));
    }

    /** Forwarding a received message to a contact chosen in the directory puts it in that chat. */
    @Test
    public void forwardsAMessageToAChosenContact() {
        ChatRoute.login(host);
        ChatRoute.send(host, "wangwu", "转给你");
        ChatRoute.open(host, "Wang Wu");
        assertTrue(ChatRoute.until(host, () -> host.findText("转给你") != null));
        ChatRoute.longPress(host, "转给你");
        ChatRoute.tapRow(host.findText("转发"));
        assertNotNull(host.waitFor(ChooseContactActivity.class));
        // Each tap opens the next directory level and waits until the given name is shown.
        RtcRoute.tap(host, "Head Office  ›", "Research  ›");
        RtcRoute.tap(host, "Research  ›", "Li Si");
        host.findText("Li Si").performClick();
        host.click(R.id.select_complete_text);
        // Confirms the forward in the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(ChatRoute.until(host, () -> ChatRoute.server(host, "zhangsan", "lisi").contains("转给你")));
        // After forwarding, a chat screen is the top activity.
        assertNotNull(host.top(KKChatMessageActivity.class));
    }

    @Test
    public void theContactCardsMessageButtonOpensTheChat() {
        ChatRoute.login(host);
        RtcRoute.liSiCard(host);
        host.findText("发消息").performClick();
        assertNotNull(host.waitFor(KKChatMessageActivity.class));
        // texts() joins the visible texts with " | ", so this checks that the title bar shows 返回
        // directly followed by Li Si.
        assertTrue(host.texts(), host.texts().contains("| 返回 | Li Si |"));
    }
}
