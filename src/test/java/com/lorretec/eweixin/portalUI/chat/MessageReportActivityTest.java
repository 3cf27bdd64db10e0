/*
 * Drives the group chat under Robolectric to check read receipts. openGroup seeds the server,
 * turns on forced receipts, makes a second phone for lisi and opens the chosen group's chat. send
 * types a message and waits until sent finds it with a server-assigned msgID. The tests then have
 * lisi mark the message read and check the unread label, the receipt detail screen and the
 * long-press menu. JUnit makes a new test instance for each test, so each test gets its own
 * harness, which tearDown stops.
 */
package com.lorretec.eweixin.portalUI.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.lorretec.eweixin.portalUI.search.ChatData;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageReportActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** The group's chat (Project Team, or Li Si and me), with every message asking for receipts; returns Li Si's phone. */
    private ChatData.Phone openGroup(int group) {
        // The servers must be up before seeding. Group 5002 is added on top of ChatData's seed so
        // the second test has a group with only zhangsan and lisi in it.
        RtcRoute.servers(host);
        ChatData.seed(host.server);
        host.server.messages().createGroup(5002, "Li Si and me", "zhangsan", "lisi");
        // The flag is set on the server before this client logs in; per the doc comment, it makes
        // every message ask for receipts.
        host.server.setGlobalConfig("kk_config_force_msg_report", "1");
        // lisi's phone is used only to mark messages read.
        ChatData.Phone lisi = new ChatData.Phone(host.server, "lisi", "654321", false);
        RtcRoute.login(host);
        ChatModule cm = ChatModule.getInstance();
        // Opens the group session by its ID and waits for the chat screen, so callers can type at
        // once.
        cm.gotoSession(cm.startChatSession(EMessageSessionType.Group, group, "", false));
        host.waitFor(KKChatMessageActivity.class);
        return lisi;
    }

    private void send(int group, String text) {
        host.type(R.id.chat_input, text).click(R.id.chat_send);
        // Waits for a server msgID, not just a local copy, because callers pass that ID to
        // lisi.read.
        ChatData.until(host, () -> sent(group, text) != null, "sent " + text);
    }

    /** My message of this text once the server has it. */
    private static ChatSessionMessage sent(int group, String text) {
        // A group's local session ID is "1_" plus the group ID, so group 5002 gives "1_5002".
        for (ChatSessionMessage m : ChatModule.getInstance().getSessionMessages("1_" + group, 0f, 1e6f)) {
            // A msgID of 0 or less means the server has not taken the message yet. The content
            // check uses contains, so the first message whose content holds the text is the one
            // returned.
            if (m.msgID > 0 && m.content.contains(text)) {
                return m;
            }
        }
        // null means not sent yet; send's wait keeps polling until this is not null.
        return null;
    }

    @Test
    public void myGroupMessageShowsItsUnreadCountAndItsReceiptsListWhoReadAndWhoDidNot() {
        // In the seeded group two other members start unread (2人未读); lisi reading drops the count
        // to 1人未读.
        ChatData.Phone lisi = openGroup(ChatData.GROUP);
        send(ChatData.GROUP, "Hello team");
        ChatData.until(host, () -> host.findText("2人未读") != null, "2 unread");
        lisi.read(sent(ChatData.GROUP, "Hello team").msgID);
        ChatData.until(host, () -> host.findText("1人未读") != null, "1 unread");

        // Long-pressing my own message offers 回执详情 (receipt details), which opens the report
        // screen.
        ChatData.longTap(host, "Hello team");
        ChatData.tap(host, "回执详情");
        assertNotNull(host.waitFor(MessageReportActivity.class));
        // The report opens on the unread side: Wang Wu is listed, Li Si is not, and both counts
        // are 1.
        ChatData.until(host, () -> host.findText("Wang Wu") != null, "Wang Wu unread");
        assertNotNull(host.findText("未读  (1)"));
        assertNotNull(host.findText("已读  (1)"));
        assertNull(host.findText("Li Si"));
        // line_default switches to the read list, where only Li Si shows.
        host.click(R.id.line_default);
        ChatData.until(host, () -> host.findText("Li Si") != null, "Li Si read");
        assertNull(host.findText("Wang Wu"));

        // The recipients are searched by name.
        EditText box = (EditText) host.find(R.id.edit_text);
        // The search is submitted through the keyboard's search action. The result row for Wang Wu
        // carries the 未读 (unread) state.
        box.requestFocus();
        box.setText("wang");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChatData.until(host, () -> host.find(R.id.tv_job_title).isShown() && host.findText("Wang Wu") != null, "Wang Wu found");
        assertNotNull(host.findText("未读"));
    }

    @Test
    public void everyoneReadingShowsAllReadAndOnlyMyMessagesOfferTheReceipts() {
        // Group 5002 has a single other member, so one read is enough to reach 全部已读 (all read).
        ChatData.Phone lisi = openGroup(5002);
        // A message from Li Si is added so the chat holds someone else's message to long-press
        // later.
        host.server.messages().send("lisi", 1, 5002, 1, ChatData.text("Read this"), "A1");
        send(5002, "Hello");
        ChatData.until(host, () -> host.findText("1人未读") != null, "1 unread");
        lisi.read(sent(5002, "Hello").msgID);
        ChatData.until(host, () -> host.findText("全部已读") != null, "all read");

        // On another member's message the menu offers 回复 (reply) but no receipt entry, and no
        // unread count shows anywhere.
        ChatData.longTap(host, "Read this");
        assertNotNull(host.findText("回复"));
        assertNull(host.findText("回执详情"));
        assertFalse(host.texts().contains("人未读"));
        assertTrue(host.top() instanceof KKChatMessageActivity);
    }
}
