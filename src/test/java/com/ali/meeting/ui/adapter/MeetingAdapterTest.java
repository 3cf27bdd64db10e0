/*
 * Robolectric tests of the meeting list rows, built on the server and reached through 工作台 → 会议.
 * The first test starts one meeting and reserves three more. It checks that the ongoing meeting
 * comes first, then the reservations sorted by start with a section header, one date header a day
 * and a next-day mark for a meeting that ends after midnight. It also checks that tapping the
 * ongoing meeting lists its host and members. The second test ends one meeting and cancels
 * another, then checks the history list's order, its states and that the rows are dated by the
 * end.
 */
package com.ali.meeting.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.meeting.ui.activity.MeetingListActivity;
import com.ali.meeting.ui.activity.MeetingRoute;
import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The meeting lists as the user reaches them: main → 工作台 → 会议. */
@RunWith(RobolectricTestRunner.class)
public class MeetingAdapterTest {
    private static final long HOUR = 3600000L;
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Tomorrow at the hour, local time. */
    private static long tomorrow(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        // Minutes and below are cleared, so rows show whole times such as 09:00. Calendar is
        // lenient by default, so hour 25 rolls over to 01:00 on the following day.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void ongoingThenReservedMeetingsWithTheirHeadersAndARowShowsItsPeople() throws Exception {
        RtcRoute.servers(host);
        // Started an hour ago and ending in an hour, then set to state 2 so it is ongoing.
        int weekly = MeetingRoute.reserve(host, "周例会", System.currentTimeMillis() - HOUR, System.currentTimeMillis() + HOUR);
        MeetingRoute.setState(host, weekly, 2);
        // Reserved before 需求评审 but starting later, so the list must order by start, not by
        // creation. It runs from 23:00 to 01:00 the next day.
        MeetingRoute.reserve(host, "夜间发布", tomorrow(23), tomorrow(25));
        MeetingRoute.reserve(host, "需求评审", tomorrow(9), tomorrow(10));
        // Two days after 需求评审, so it falls on another date and gets its own date header.
        MeetingRoute.reserve(host, "季度总结", tomorrow(9) + 48 * HOUR, tomorrow(11) + 48 * HOUR);
        // open returns once the last-listed meeting's name is on screen.
        MeetingListActivity screen = MeetingRoute.open(host, "季度总结");
        assertNotNull(host.texts(), screen);

        ListView list = (ListView) host.find(R.id.meeting_list);
        MeetingAdapter adapter = (MeetingAdapter) list.getAdapter();
        // Four rows: the ongoing meeting and three reservations; headers are part of the rows, not
        // extra items.
        assertEquals(4, adapter.getCount());
        View ongoing = adapter.getView(0, null, list);
        assertEquals("周例会", text(ongoing, R.id.show_path));
        assertEquals("Li Si", text(ongoing, R.id.tv_plugin_icon));
        // The row shows the meeting number as 800000000 plus the server id; for example, id 5
        // shows 800000005.
        assertEquals(String.valueOf(800000000 + weekly), text(ongoing, R.id.addtional_string));
        assertEquals(true, shown(ongoing, R.id.new_icon));

        // The reservations: one section header, one date header a day, the next-day mark.
        View review = adapter.getView(1, null, list);
        View night = adapter.getView(2, null, list);
        View summary = adapter.getView(3, null, list);
        assertEquals("需求评审", text(review, R.id.show_path));
        assertEquals(true, shown(review, R.id.switch_btn));
        assertEquals(true, shown(review, R.id.framelayout_bg));
        // Start and end times as HH:mm-HH:mm.
        assertEquals("09:00-10:00", text(review, R.id.back_up));
        // back_line is the next-day mark: it is hidden for a meeting that ends on the day it
        // starts.
        assertEquals(false, shown(review, R.id.back_line));
        // The month comes from tomorrow itself, so the test still holds on a month's last day; 明天
        // marks tomorrow.
        assertEquals("/" + String.format("%02d", monthOf(tomorrow(9))) + "  明天", text(review, R.id.no_files));
        // 夜间发布 is on the same day as 需求评审, so neither the section header nor a date header
        // repeats.
        assertEquals(false, shown(night, R.id.switch_btn));
        assertEquals(false, shown(night, R.id.framelayout_bg));
        // The end time rolls past midnight to 01:00, which shows back_line.
        assertEquals("23:00-01:00", text(night, R.id.back_up));
        assertEquals(true, shown(night, R.id.back_line));
        assertEquals(true, shown(summary, R.id.framelayout_bg));
        // The two-digit day of the date header, taken from the meeting's own start.
        assertEquals(String.format("%02d", dayOf(tomorrow(9) + 48 * HOUR)), text(summary, R.id.pc_vague_bg));

        // A tap on the ongoing meeting shows its people: the host, then the others.
        ((View) host.findText("周例会").getParent()).performClick();
        long end = System.currentTimeMillis() + 10000;
        // 参会人(1) appears once the member list has loaded; the wait gives up after 10 seconds.
        while (System.currentTimeMillis() < end && host.findText("参会人(1)") == null) {
            host.pump(20);
        }
        ListView members = (ListView) host.find(R.id.meeting_member_list);
        // Four rows for two people: the 主持人 header at row 0, the host Li Si at row 1, and Zhang
        // San at row 3.
        assertEquals(4, members.getAdapter().getCount());
        assertEquals("主持人", text(members.getAdapter().getView(0, null, members), R.id.tv_actual_title));
        assertEquals("Li Si", text(members.getAdapter().getView(1, null, members), R.id.rb_green));
        assertEquals("Zhang San", text(members.getAdapter().getView(3, null, members), R.id.rb_green));
    }

    @Test
    public void historyListsEndedAndCanceledMeetingsByTheirEnd() throws Exception {
        RtcRoute.servers(host);
        int review = MeetingRoute.reserve(host, "需求评审", tomorrow(9), tomorrow(10));
        MeetingRoute.setState(host, review, 2);
        // Ended through state 2, started, then state 3, ended.
        MeetingRoute.setState(host, review, 3);
        // The pause keeps the cancel's time after the end's, so the order of the two in the
        // history list is fixed.
        Thread.sleep(5);
        int summary = MeetingRoute.reserve(host, "季度总结", tomorrow(14), tomorrow(15));
        MeetingRoute.setState(host, summary, 4);
        // Neither meeting is in the default list, so open waits only for 会议 to be on screen.
        MeetingRoute.open(host, "会议");
        RtcRoute.tap(host, "历史会议", "已取消");

        ListView list = (ListView) host.find(R.id.meeting_history_list);
        // Two rows and no headers in the history list.
        assertEquals(2, list.getAdapter().getCount());
        // The canceled meeting happened last, so it comes first.
        View latest = list.getAdapter().getView(0, null, list);
        assertEquals("季度总结", text(latest, R.id.show_path));
        assertEquals("已取消", text(latest, R.id.position_detail));
        View ended = list.getAdapter().getView(1, null, list);
        assertEquals("需求评审", text(ended, R.id.show_path));
        assertEquals("已结束", text(ended, R.id.position_detail));
        assertEquals("Li Si", text(ended, R.id.tv_plugin_icon));
        // Dated by the end (today), not the reserved start (tomorrow).
        Calendar now = Calendar.getInstance();
        // Its end came today, so the day shown is today's rather than tomorrow's.
        assertEquals(String.format("%02d", now.get(Calendar.DAY_OF_MONTH)), text(ended, R.id.pc_vague_bg));
        assertEquals("/" + String.format("%02d", now.get(Calendar.MONTH) + 1), text(ended, R.id.no_files));
    }

    /**
     * Calendar.MONTH counts from zero, so 1 is added to give 1 to 12.
     */
    private static int monthOf(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.MONTH) + 1;
    }

    private static int dayOf(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_MONTH);
    }
}
