/*
 * Robolectric tests that drive the session files screen through an AppHarness host and the
 * FilesRoute helpers. Each test reaches the screen from a chat's menu, taps rows, waits on
 * previews and reads the messages stored under a session key such as "0_1002" or "1_2001". Each
 * test gets its own host, and tearDown stops it, so no state carries between tests. Every wait is
 * a loop that pumps the host in 20 ms steps until a 10 s deadline and then asserts, so a slow
 * background job fails an assertion instead of hanging. The private helpers reduce rows and
 * screens to a fill colour, a TextView's text, or only the Event-type messages.
 */
package com.lorretec.eweixin.portalUI.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.eweixin.portal.chat.ChatDAO;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.chat.EContentType;
import com.lorretec.eweixin.portalUI.chat.KKChatMessageActivity;
import com.lorretec.eweixin.portalUI.contact.ChooseContactActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowSessionFileClassifyActivityTest {
    /**
     * The Office preview puts this text both at the end of its state line and in a toast, so one
     * constant keeps the two asserts in step.
     */
    private static final String LICENCE_FAIL = "Office组件授权无效，无法打开文档";
    /**
     * A new harness for each test instance; tearDown stops it after every test.
     */
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Files lists the group's files with their kind's icon; a picture and a text are shown, an Office file meets the refused licence. */
    @Test
    public void filesShowTheGroupFilesByKindAndATapPreviewsThem() {
        FilesRoute.groupChat(host);
        ShowSessionFileClassifyActivity files = FilesRoute.menu(host, "文件", ShowSessionFileClassifyActivity.class);
        // The two kind icons must differ in fill colour, as asserted next; otherwise comparing a
        // row's icon colour could not tell a picture from a document.
        int media = colour(files.getDrawable(R.drawable.m07_file_icon_media));
        int doc = colour(files.getDrawable(R.drawable.m07_file_icon_doc));
        assertNotEquals(media, doc);
        assertEquals(media, colour(icon("photo.png")));
        assertEquals(doc, colour(icon("notes.txt")));
        // A .docx row carries the same doc colour as a .txt row, so Office files share the
        // document icon.
        assertEquals(doc, colour(icon("report.docx")));

        // preview() returns only after the state line has left "正在下载…", so the image is checked
        // after the download, not during it.
        ImageView image = (ImageView) preview("photo.png").findViewById(R.id.file_preview_image);
        assertTrue(image.isShown());
        assertNotNull(image.getDrawable());
        // Back to the list first: preview() taps a row of the list, so the list must be on top
        // again.
        FilesRoute.tap(host, "返回");
        assertEquals(FilesRoute.TEXT, text(preview("notes.txt"), R.id.file_preview_text));
        FilesRoute.tap(host, "返回");
        // The leading newline in endsWith means the licence message is on its own last line, after
        // whatever the state line shows before it.
        assertTrue(text(preview("report.docx"), R.id.file_preview_state).endsWith("\n" + LICENCE_FAIL));
        assertEquals(LICENCE_FAIL, ShadowToast.getTextOfLatestToast());
        // Only a person's file is reported to its sender, not a group's.
        assertTrue(events(FilesRoute.messages("0_1002")).isEmpty());
    }

    /** Li Si's file in their chat, downloaded for its preview, sends Li Si the download report. */
    @Test
    public void downloadingAFileSendsItsSenderTheDownloadReport() {
        FilesRoute.login(host);
        FilesRoute.open(host, "Li Si");
        FilesRoute.menu(host, "文件", ShowSessionFileClassifyActivity.class);
        assertEquals(FilesRoute.TEXT, text(preview("plan.txt"), R.id.file_preview_text));
        // The report is sent in the background after the preview, so this loop pumps for up to 10
        // s until an Event message appears in session "0_1002".
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && events(FilesRoute.messages("0_1002")).isEmpty()) {
            host.pump(20);
        }
        List<ChatSessionMessage> reports = events(FilesRoute.messages("0_1002"));
        // Exactly one report: a single download that sent two would fail here.
        assertEquals(1, reports.size());
        ChatSessionMessage report = reports.get(0);
        assertTrue(report.data3, report.data3.contains("\"event\":\"MessageFileDownloaded\"") && report.data3.contains("plan.txt"));
        // 1001 is the same sender id that the send-file test below sees on messages this client
        // sends.
        assertEquals(1001, report.senderId);
        assertEquals(1, report.msgStats);
        assertTrue(report.msgID > 0);
    }

    /** A file's menu forwards it: the chosen person's chat gets it, with the server's copy of it. */
    @Test
    public void forwardingAFilePutsItInTheChosenChat() {
        FilesRoute.groupChat(host);
        FilesRoute.menu(host, "文件", ShowSessionFileClassifyActivity.class);
        // Clicking the row's ll_attachment opens the file's menu; the 100 ms pump lets it show
        // before "转发" is tapped.
        FilesRoute.row(host, "report.docx").findViewById(R.id.ll_attachment).performClick();
        host.pump(100);
        FilesRoute.tap(host, "转发");
        host.waitFor(ChooseContactActivity.class);
        host.findText("Wang Wu").performClick();
        host.click(R.id.select_complete_text);
        // The confirmation dialog names the chosen contact; its positive button does the send.
        assertTrue(host.texts(), host.texts().contains("确认发送给 | Wang Wu"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatSessionMessage sent = null;
        long end = System.currentTimeMillis() + 10000;
        // Polls session "0_1003" until its first message exists and has msgStats 1. If nothing
        // arrives within 10 s, sent stays null and assertNotNull reports it.
        while (System.currentTimeMillis() < end && (sent == null || sent.msgStats != 1)) {
            host.pump(20);
            List<ChatSessionMessage> chat = FilesRoute.messages("0_1003");
            sent = chat.isEmpty() ? null : chat.get(0);
        }
        assertNotNull(sent);
        assertEquals(EContentType.File, sent.contentType);
        assertTrue(sent.content, sent.content.contains("\"filename\":\"report.docx\""));
        assertTrue(sent.msgID > 0);
        // Index 3 of the group's messages is the report.docx message that was forwarded. Its
        // content must name the same file but differ from the forwarded content.
        String original = FilesRoute.messages("1_2001").get(3).content;
        assertTrue(original.contains("report.docx") && !original.equals(sent.content));
        // After a forward the files screen is on top again, not the chosen chat.
        assertTrue(host.top() instanceof ShowSessionFileClassifyActivity);
    }

    /** Send file opens the files as a chooser: the tapped one closes it and is sent to this chat under a free name. */
    @Test
    public void sendFileChoosesAFileOfTheSessionAndSendsItHere() {
        FilesRoute.groupChat(host);
        FilesRoute.menu(host, "发送文件", ShowSessionFileClassifyActivity.class);
        // In chooser mode the row's menu button is GONE, so a tap on the row chooses the file.
        assertEquals(View.GONE, FilesRoute.row(host, "notes.txt").findViewById(R.id.ll_attachment).getVisibility());
        FilesRoute.tap(host, "notes.txt");
        assertNotNull(host.waitFor(KKChatMessageActivity.class));
        ChatSessionMessage last = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (last == null || last.msgStats != 1)) {
            host.pump(20);
            List<ChatSessionMessage> chat = FilesRoute.messages("1_2001");
            // Each pass reads the group's newest message; the loop ends once that message has
            // msgStats 1.
            last = chat.get(chat.size() - 1);
        }
        assertEquals(1001, last.senderId);
        // The session already holds a notes.txt, so the send uses the next free name, with " (1)"
        // before the extension.
        assertTrue(last.content, last.content.contains("\"filename\":\"notes (1).txt\""));
        assertEquals(1, last.msgStats);
    }

    /** A file the server no longer has fails to download; a kind with no preview says so; History lists a name's versions. */
    @Test
    public void aFileThatCannotBeHadOrShownSaysSoAndHistoryListsItsVersions() {
        FilesRoute.login(host);
        // A file message whose uri points at a resource the server does not hold, so its download
        // fails.
        host.server.messages().send("lisi", 1, FilesRoute.GROUP, 5, "{\"uri\":\"res://99/lost.txt\",\"size\":\"9\",\"filename\":\"lost.txt\"}", "");
        FilesRoute.sendFile(host.server, 1, FilesRoute.GROUP, "data.zip", new byte[]{1, 2, 3});
        // A second, 2-byte notes.txt gives that name a second version for the History list.
        FilesRoute.sendFile(host.server, 1, FilesRoute.GROUP, "notes.txt", new byte[]{'v', '2'});
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the local latest index of "1_2001" to reach 7 before the chat is
        // opened.
        while (System.currentTimeMillis() < end && ChatDAO.getLastestMsgIndex("1_2001") < 7) {
            host.pump(20);
        }
        FilesRoute.open(host, "Team");
        FilesRoute.menu(host, "文件", ShowSessionFileClassifyActivity.class);
        assertTrue(text(preview("lost.txt"), R.id.file_preview_state).endsWith("文件下载失败"));
        FilesRoute.tap(host, "返回");
        assertTrue(text(preview("data.zip"), R.id.file_preview_state).endsWith("\n该类型的文件暂不支持预览"));
        FilesRoute.tap(host, "返回");

        FilesRoute.row(host, "notes.txt").findViewById(R.id.ll_attachment).performClick();
        host.pump(100);
        FilesRoute.tap(host, "历史版本");
        assertNotNull(host.waitFor(FileHistoryListActivity.class));
        // The regex expects two history rows for notes.txt, separated by " | ": the 2-byte version
        // first, then a 28-byte one, both from Li Si.
        assertTrue(host.texts(), host.texts().matches(".*notes\\.txt\n2B .* Li Si \\| notes\\.txt\n28B .* Li Si.*"));
    }

    /** Taps a file of the list and waits for its preview to be past downloading. */
    private ShowFilePreviewActivity preview(String name) {
        FilesRoute.tap(host, name);
        ShowFilePreviewActivity preview = host.waitFor(ShowFilePreviewActivity.class);
        long end = System.currentTimeMillis() + 10000;
        // "正在下载…" is the state while downloading; any other text ends the wait, whether success or
        // failure. After 10 s the screen is returned as it is.
        while (System.currentTimeMillis() < end && text(preview, R.id.file_preview_state).equals("正在下载…")) {
            host.pump(20);
        }
        return preview;
    }

    private View icon(String name) {
        // person_signature_sign is the row's kind icon, whose background colour colour() compares.
        return FilesRoute.row(host, name).findViewById(R.id.person_signature_sign);
    }

    private static int colour(Object drawable) {
        // Accepts either a View, taking its background, or a drawable itself. Either way it must
        // be a GradientDrawable, and its fill's default colour is returned.
        GradientDrawable shape = (GradientDrawable) (drawable instanceof View ? ((View) drawable).getBackground() : drawable);
        return shape.getColor().getDefaultColor();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Keeps only the Event-type messages, in their original order; an empty result means no report
     * was sent.
     */
    private static List<ChatSessionMessage> events(List<ChatSessionMessage> messages) {
        List<ChatSessionMessage> events = new ArrayList<>();
        for (ChatSessionMessage m : messages) {
            if (m.contentType == EContentType.Event) {
                events.add(m);
            }
        }
        return events;
    }
}
