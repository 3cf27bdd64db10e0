/*
 * Robolectric tests of the meeting topic editor, reached as Zhang San after Li Si reserves one
 * meeting on the server. The first test checks the 30-character cap, with its toast and the count
 * on the confirm button, and that a saved topic is trimmed on both the list and the server. The
 * second test checks that back with unchanged text closes the editor at once, that a change first
 * asks for confirmation, and that dropping the change keeps the stored topic.
 */
package com.ali.meeting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The meeting topic edited from the meeting's people: main → 工作台 → 会议 → a meeting → its topic. */
@RunWith(RobolectricTestRunner.class)
public class TextEditActivityTest {
    /**
     * One hour in milliseconds: the reserved meeting starts an hour from now and lasts an hour.
     */
    private static final long HOUR = 3600000L;
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        // @After runs whether the test passed or failed, so the harness is always stopped.
        host.stop();
    }

    /** Opens the meeting's people, then the editor on its topic. */
    private TextEditActivity editTopic(String name) {
        ((View) host.findText(name).getParent()).performClick();
        // Waits for the member list, so the topic row exists before it is tapped.
        host.waitForView(R.id.meeting_member_list);
        host.find(R.id.meeting_topic).performClick();
        return host.waitFor(TextEditActivity.class);
    }

    /**
     * Reads the topic from the server rather than the screen. It takes the first meeting Zhang San
     * gets for states "1", which is the test's meeting because each test reserves only one.
     */
    private String serverTopic() throws Exception {
        return host.webApi.call("meeting/list", new JSONObject().put("userId", RtcRoute.ZHANGSAN).put("states", "1"))
                .getJSONArray("meetingList").getJSONObject(0).getString("meetingName");
    }

    @Test
    public void theEditedTopicIsCutToItsLimitTrimmedAndSavedForTheMeeting() throws Exception {
        RtcRoute.servers(host);
        MeetingRoute.reserve(host, "周例会", System.currentTimeMillis() + HOUR, System.currentTimeMillis() + 2 * HOUR);
        MeetingRoute.open(host, "周例会");
        TextEditActivity editor = editTopic("周例会");
        // The harness's texts are the failure message if the editor never opened.
        assertNotNull(host.texts(), editor);
        assertEquals("会议主题", ((TextView) host.find(R.id.title)).getText().toString());
        // The confirm button counts the characters against the limit: 周例会 has 3, so it shows 3/30.
        assertEquals("确定(3/30)", ((TextView) host.find(R.id.ll_attachment_list)).getText().toString());

        EditText text = (EditText) host.find(R.id.text_edit);
        // 34 characters, three runs of ten plus 多五个字, which is four over the limit; the editor
        // must cut the text to 30 and show a toast.
        text.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多五个字");
        // Pumps the harness so the text change and the toast are processed before the asserts.
        host.pump(50);
        assertEquals("最多输入30个字", ShadowToast.getTextOfLatestToast());
        assertEquals(30, text.getText().length());
        assertEquals("确定(30/30)", ((TextView) host.find(R.id.ll_attachment_list)).getText().toString());

        // Spaces on both sides: the saved topic must come back as 周例会(改) without them.
        text.setText("  周例会(改)  ");
        host.click(R.id.ll_attachment_list);
        host.waitFor(MeetingListActivity.class);
        // Polls for up to 10 seconds, pumping every 20 ms, until the list shows the new topic
        // after the server round trip.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && host.findText("周例会(改)") == null) {
            host.pump(20);
        }
        assertEquals("周例会(改)", ((TextView) host.find(R.id.meeting_topic)).getText().toString());
        assertEquals("周例会(改)", serverTopic());
    }

    @Test
    public void backLeavesUnchangedTextAtOnceAndAsksBeforeDroppingAChange() throws Exception {
        RtcRoute.servers(host);
        // Another device named the meeting with spaces around it.
        MeetingRoute.reserve(host, " 周会 ", System.currentTimeMillis() + HOUR, System.currentTimeMillis() + 2 * HOUR);
        MeetingRoute.open(host, " 周会 ");
        // With the text unchanged, back must close the editor at once, with no 放弃本次编辑? dialog.
        editTopic(" 周会 ").onBackPressed();
        host.pump(100);
        assertNull(host.texts(), host.findText("放弃本次编辑?"));
        assertNotNull(host.top(MeetingListActivity.class));

        host.find(R.id.meeting_topic).performClick();
        TextEditActivity editor = host.waitFor(TextEditActivity.class);
        ((EditText) host.find(R.id.text_edit)).setText("周会改");
        editor.onBackPressed();
        host.pump(100);
        // With the text changed, back asks 放弃本次编辑? before leaving.
        assertNotNull(host.texts(), host.findText("放弃本次编辑?"));
        // Confirming drops the change, so nothing is saved.
        host.findText("确定").performClick();
        host.waitFor(MeetingListActivity.class);
        // The stored name keeps its spaces, because only a saved edit is trimmed.
        assertEquals(" 周会 ", ((TextView) host.find(R.id.meeting_topic)).getText().toString());
        assertEquals(" 周会 ", serverTopic());
    }
}
