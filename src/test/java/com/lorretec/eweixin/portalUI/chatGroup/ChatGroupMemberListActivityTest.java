/*
 * Tests the group member screen in the three ways the group chat reaches it: the member list,
 * picking one member after typing @, and picking several from the @多人 menu entry. FilesRoute logs
 * zhangsan in with group 2001 already made with Li Si and Wang Wu. sent() waits until the newest
 * message in that session comes from sender 1001 with msgStats 1, then returns its content; the
 * picking tests check that content for replyMemberID entries. The last test sends group events
 * through the server before opening the screen.
 */
package com.lorretec.eweixin.portalUI.chatGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lorretec.eweixin.portal.chat.ChatDAO;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portalUI.chat.KKChatMessageActivity;
import com.lorretec.eweixin.portalUI.contact.ShowPersonDetailActivity;
import com.lorretec.eweixin.portalUI.file.FilesRoute;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupMemberListActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Members lists the group, its owner marked, with the A-Z side bar; the search narrows it; a tap opens the person. */
    @Test
    public void membersListTheGroupWithTheSideBar() {
        FilesRoute.groupChat(host);
        ChatGroupMemberListActivity members = FilesRoute.menu(host, "成员", ChatGroupMemberListActivity.class);
        // Zhang San comes first under 成员 with no letter header. Li Si and Wang Wu follow under
        // their L and W headers.
        assertTrue(host.texts(), host.texts().endsWith("| 群成员 | 搜索 | 成员 | Zhang San | L | Li Si | W | Wang Wu"));
        // badge checks the pad_todo_mode view in the member's row; only the owner's is shown.
        assertTrue(badge("Zhang San"));
        assertFalse(badge("Li Si"));

        View bar = members.findViewById(R.id.sideBar);
        assertTrue(bar.isShown());
        // With A as 0, W is index 22; touch puts the finger in the middle of that letter's band.
        touch(bar, MotionEvent.ACTION_DOWN, 22);
        assertEquals("W", members.mDialogText.getText().toString());
        assertTrue(members.mDialogText.isShown());
        // Row 3 is the W header, counting from 0 over Zhang San, L, Li Si, W, Wang Wu as listed
        // above.
        assertEquals(3, members.memberListView.getSelectedItemPosition());
        // Lifting the finger hides the letter overlay again.
        touch(bar, MotionEvent.ACTION_UP, 22);
        assertFalse(members.mDialogText.isShown());

        host.find(R.id.edit_text).requestFocus();
        // Typing alone filters the list, with no submit; the 100 ms pump lets the filter run.
        host.type(R.id.edit_text, "wang").pump(100);
        assertTrue(host.texts(), host.texts().contains("Wang Wu") && !host.texts().contains("Li Si"));
        // 取消 (cancel) ends the search, so the full list, Li Si included, is back before the tap.
        FilesRoute.tap(host, "取消");
        host.pump(500);
        FilesRoute.tap(host, "Li Si");
        ShowPersonDetailActivity card = host.waitFor(ShowPersonDetailActivity.class);
        // 1002 is Li Si's user ID, the same ID the picking tests look for in replyMemberID.
        assertEquals(1002, card.getIntent().getIntExtra("userID", 0));
    }

    /** Typing @ picks one member (a second tap replaces the first) into the composer; the message mentions them. */
    @Test
    public void atPicksOneMemberIntoTheComposer() {
        FilesRoute.groupChat(host);
        EditText input = (EditText) host.find(R.id.chat_input);
        input.setText("Hi ");
        // append adds the @ as typed input. That opens the member screen in single-pick mode,
        // prompting 请选择一位成员 (choose one member).
        input.append("@");
        host.waitFor(ChatGroupMemberListActivity.class);
        assertTrue(host.texts(), host.texts().contains("请选择一位成员"));
        // A second tap replaces the first pick, so only Wang Wu (1003) ends up in the composer and
        // the message.
        FilesRoute.tap(host, "Li Si");
        FilesRoute.tap(host, "Wang Wu");
        FilesRoute.tap(host, "完成");
        input = (EditText) host.waitFor(KKChatMessageActivity.class).findViewById(R.id.chat_input);
        // The name goes in after the typed @ with a trailing space, and the earlier text is kept.
        assertEquals("Hi @Wang Wu ", input.getText().toString());
        FilesRoute.tap(host, "发送");
        assertTrue(sent(), sent().contains("\"replyMemberID\":1003") && !sent().contains("\"replyMemberID\":1002"));
    }

    /** @多人 picks several members; the owner may also mention everyone. */
    @Test
    public void atSeveralPicksMembersAndTheOwnerAll() {
        FilesRoute.groupChat(host);
        FilesRoute.menu(host, "@多人", ChatGroupMemberListActivity.class);
        FilesRoute.tap(host, "Li Si");
        FilesRoute.tap(host, "Wang Wu");
        // The bottom bar counts the two picks as 2人 next to 完成 (done).
        assertTrue(host.texts(), host.texts().endsWith("| 2人 | 完成"));
        // The picks stay when the screen goes to the background and comes back.
        host.controllerOf(host.top()).pause().stop().restart().resume();
        assertTrue(host.texts(), host.texts().endsWith("| 2人 | 完成"));
        FilesRoute.tap(host, "完成");
        EditText input = (EditText) host.waitFor(KKChatMessageActivity.class).findViewById(R.id.chat_input);
        assertEquals("@Li Si @Wang Wu ", input.getText().toString());
        FilesRoute.menu(host, "@多人", ChatGroupMemberListActivity.class);
        // @全体成员 (everyone) is offered because zhangsan owns the group. Tapping it goes straight
        // back to the chat, with no 完成 tap.
        FilesRoute.tap(host, "@全体成员");
        assertNotNull(host.waitFor(KKChatMessageActivity.class));
        // Earlier mentions stay, and the everyone mention is added after them.
        assertEquals("@Li Si @Wang Wu @全体成员 ", input.getText().toString());
        FilesRoute.tap(host, "发送");
        String sent = sent();
        // The everyone mention is sent with replyMemberID -1.
        assertTrue(sent, sent.contains("\"replyMemberID\":1002") && sent.contains("\"replyMemberID\":1003") && sent.contains("\"replyMemberID\":-1"));
    }

    /** The members follow the group's events: one who quit is gone, the owner handed over moves the mark and the "all" row. */
    @Test
    public void membersFollowTheGroupEvents() {
        FilesRoute.login(host);
        // Type 12 messages carry group events: UserQuit sent as wangwu removes him, and
        // AdminChange names Li Si (1002) as the new owner.
        host.server.messages().send("wangwu", 1, FilesRoute.GROUP, 12, "{\"event\":\"UserQuit\",\"data\":{}}", "");
        host.server.messages().send("zhangsan", 1, FilesRoute.GROUP, 12, "{\"event\":\"AdminChange\",\"data\":{\"id\":1002,\"name\":\"Li Si\"}}", "");
        // Waits up to 10 s, pumping 20 ms at a time, for the local session's latest index to reach
        // 6; the test takes that as both events having arrived. On timeout the asserts below
        // decide.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && ChatDAO.getLastestMsgIndex("1_2001") < 6) {
            host.pump(20);
        }
        // open is used instead of groupChat because login has already run.
        FilesRoute.open(host, "Team");
        FilesRoute.menu(host, "成员", ChatGroupMemberListActivity.class);
        assertFalse(host.texts(), host.texts().contains("Wang Wu"));
        assertTrue(badge("Li Si"));
        assertFalse(badge("Zhang San"));
        FilesRoute.tap(host, "返回");
        FilesRoute.menu(host, "@多人", ChatGroupMemberListActivity.class);
        // Li Si now owns the group, so zhangsan's @多人 screen no longer offers @全体成员.
        assertFalse(host.texts(), host.texts().contains("@全体成员"));
    }

    private boolean badge(String name) {
        // FilesRoute.row walks up from the name's text view to its list row; the mark is looked up
        // within that row.
        return FilesRoute.row(host, name).findViewById(R.id.pad_todo_mode).isShown();
    }

    /** A finger on the side bar at the letter of that index (A is 0). */
    private void touch(View bar, int action, int letter) {
        long now = SystemClock.uptimeMillis();
        // The bar is split into 27 equal bands and y is the middle of the chosen band. For
        // example, index 22 on a 540-pixel-high bar gives 540 × 22.5 / 27 = 450.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, bar.getHeight() * (letter + 0.5f) / 27, 0));
        host.pump(50);
    }

    /** The content of the group message this user sent last, once the server took it. */
    private String sent() {
        long end = System.currentTimeMillis() + 10000;
        ChatSessionMessage last = null;
        // Polls for up to 10 s, re-reading the session's newest message after each 20 ms pump.
        // chat.get throws if the session has no messages.
        while (System.currentTimeMillis() < end && (last == null || last.senderId != 1001 || last.msgStats != 1)) {
            host.pump(20);
            List<ChatSessionMessage> chat = FilesRoute.messages("1_2001");
            last = chat.get(chat.size() - 1);
        }
        // After a timeout this fails on the status found, so content that never reached the server
        // is not returned.
        assertEquals(1, last.msgStats);
        return last.content;
    }
}
