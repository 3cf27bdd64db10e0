package com.ali.meeting.ui.activity;

import android.view.View;

import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** The way to the meetings: both servers, zhangsan's phone login, then 工作台 → 会议. */
public final class MeetingRoute {

    private MeetingRoute() {
    }

    /** Li Si reserves a meeting with Zhang San on their own device; answers its id. */
    public static int reserve(AppHarness host, String name, long start, long end) throws Exception {
        return host.webApi.call("meeting/create", new JSONObject().put("meetingName", name)
                .put("createUserId", RtcRoute.LISI).put("createUserName", "Li Si")
                .put("scheduleStartTime", start).put("scheduleEndTime", end)
                .put("members", new JSONArray().put(new JSONObject().put("userId", RtcRoute.ZHANGSAN).put("userName", "Zhang San"))))
                .getInt("meetingId");
    }

    /** Li Si starts (2), ends (3) or cancels (4) the meeting. */
    public static void setState(AppHarness host, int meetingId, int state) throws Exception {
        host.webApi.call("meeting/state", new JSONObject().put("meetingId", meetingId).put("userId", RtcRoute.LISI).put("state", state));
    }

    /** Logs in and opens the meetings from the Workbench; returns once the list has come. */
    public static MeetingListActivity open(AppHarness host, String expected) {
        RtcRoute.login(host);
        host.click(R.id.main_workbench);
        ((View) host.findText("会议").getParent()).performClick();
        host.waitFor(MeetingListActivity.class);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && host.findText(expected) == null) {
            host.pump(20);
        }
        return host.top(MeetingListActivity.class);
    }
}
