/*
 * Checks location messages in a group chat on a landscape tablet configuration. openGroup seeds
 * the server's contacts and group, can set a last-known GPS fix, opens the pad's Me page and then
 * the group chat, and sends the location from the chat's extra menu. count reads the session's
 * stored messages of one type from ChatModule, and the tests poll it with ChatData.until. The
 * tests go on to the snapshot and the map detail, forwarding and recall, the failure without a
 * fix, and a location received from another user.
 */
package com.lorretec.eweixin.portalUIPad.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.chat.EContentType;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.lorretec.eweixin.portalUI.chat.KKChatMessageActivity;
import com.lorretec.eweixin.portalUI.chat.map.ShowMapDetailActivity;
import com.lorretec.eweixin.portalUI.contact.ChooseContactActivity;
import com.lorretec.eweixin.portalUI.search.ChatData;
import com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine.PadMe;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Location messages in the pad's chat: sent from the device's position, shown with the map's snapshot, forwarded and recalled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class LocationMsgItemTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** The group's chat on the pad; with a fix, the device's last GPS position is known. */
    private void openGroup(boolean fix) {
        // The route servers and ChatData's seed set up the harness server before the Me page and
        // the chat open.
        RtcRoute.servers(host);
        ChatData.seed(host.server);
        if (fix) {
            // Without a fix no last-known location is set, so the send ends in the toast that the
            // third test waits for.
            Location where = new Location(LocationManager.GPS_PROVIDER);
            where.setLongitude(116.3975);
            where.setLatitude(39.9087);
            // The shadow LocationManager returns this fix; it is later shown with six decimals, so
            // 116.3975 becomes "116.397500".
            shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, where);
        }
        PadMe.open(host);
        ChatModule cm = ChatModule.getInstance();
        // startChatSession with the Group type and the seeded group gives the session that
        // gotoSession opens; waitFor then blocks until the chat activity is on top.
        cm.gotoSession(cm.startChatSession(EMessageSessionType.Group, ChatData.GROUP, "", false));
        host.waitFor(KKChatMessageActivity.class);
        // pad_todo_click opens the chat's extra functions, and the "发送位置" entry in them sends the
        // location.
        host.click(R.id.pad_todo_click);
        ChatData.tap(host, "发送位置");
    }

    /** The session's messages of this kind that the server has. */
    private static int count(String session, EContentType type) {
        int n = 0;
        // Only messages with a positive msgID are counted, so a message that has not been given an
        // id is left out. Group sessions are named "1_" plus the group and one-to-one ones "0_"
        // plus the user, as the callers pass them.
        for (ChatSessionMessage m : ChatModule.getInstance().getSessionMessages(session, 0f, 1e6f)) {
            n += m.contentType == type && m.msgID > 0 ? 1 : 0;
        }
        return n;
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void aSentLocationShowsWithTheMapsSnapshotAndOpensThePlace() {
        openGroup(true);
        ChatData.until(host, () -> host.find(R.id.ll_content) != null && host.find(R.id.ll_content).isShown(), "the snapshot");
        ImageView map = (ImageView) host.find(R.id.show_emoticon_gifview);
        // The snapshot is expected as a 460-pixel-wide bitmap.
        assertEquals(460, ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth());
        // sendWaiting is hidden once the send has finished.
        assertFalse(host.find(R.id.sendWaiting).isShown());
        assertEquals("我的位置", text(R.id.tv_quit));
        // Coordinates are shown as longitude, then latitude, each with six decimals.
        assertEquals("经度 116.397500，纬度 39.908700", text(R.id.digit_space));

        map.performClick();
        assertNotNull(host.waitFor(ShowMapDetailActivity.class));
        assertEquals("我的位置", text(R.id.map_detail_title));
        assertEquals("经度 116.397500，纬度 39.908700", text(R.id.map_detail_coordinates));
        // The detail image loads later than the activity, so its width is polled rather than read
        // once.
        ChatData.until(host, () -> ((BitmapDrawable) ((ImageView) host.find(R.id.map_detail_image)).getDrawable()).getBitmap().getWidth() == 460, "the map");
    }

    @Test
    public void itsMenuForwardsACopyAndRecallsIt() {
        openGroup(true);
        // The wait covers both the stored message and the visible bubble, so the long press below
        // has a target.
        ChatData.until(host, () -> count("1_" + ChatData.GROUP, EContentType.Location) == 1 && host.find(R.id.ll_content) != null
                && host.find(R.id.ll_content).isShown(), "the location sent");
        host.find(R.id.show_emoticon_gifview).performLongClick();
        host.pump(100);
        // The app's own message offers recall as the last menu entry, after the favourite and
        // forward entries.
        assertTrue(host.texts(), host.texts().endsWith("| 收藏 | 转发 | 撤回"));

        ChatData.tap(host, "转发");
        host.waitFor(ChooseContactActivity.class);
        // The contact picker is walked down its department tree to the contact.
        ChatData.tap(host, "Head Office  ›");
        ChatData.tap(host, "Research  ›");
        ChatData.tap(host, "Mobile Team  ›");
        ChatData.tap(host, "Zhang San");
        host.click(R.id.select_complete_text);
        // The latest alert is the send confirmation; its positive button sends the copy.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The copy lands in the one-to-one session with Zhang San.
        ChatData.until(host, () -> count("0_" + RtcRoute.ZHANGSAN, EContentType.Location) == 1, "the copy sent");
        assertNotNull(host.waitFor(KKChatMessageActivity.class));

        // This long press is on the forwarded copy in the chat that opened after forwarding.
        host.find(R.id.show_emoticon_gifview).performLongClick();
        host.pump(100);
        ChatData.tap(host, "撤回");
        ChatData.until(host, () -> host.findText("你撤回了一条消息") != null, "the recall");
        // After the recall the bubble is gone and only the recall notice remains.
        assertNull(host.find(R.id.show_emoticon_gifview));
    }

    @Test
    public void withoutAPositionNothingIsSentAndAReceivedLocationCannotBeRecalled() {
        openGroup(false);
        ChatData.until(host, () -> "无法获取当前位置".equals(ShadowToast.getTextOfLatestToast()), "the toast");
        // With no fix, the group session holds no location message.
        assertEquals(0, count("1_" + ChatData.GROUP, EContentType.Location));

        // Li Si sends a location whose JSON carries a title and an address; the bubble shows these
        // instead of coordinates.
        host.server.messages().send("lisi", 1, ChatData.GROUP, EContentType.Location.value(),
                "{\"longitude\":\"121.4737\",\"latitude\":\"31.2304\",\"title\":\"Office\",\"address\":\"Shanghai\"}", "");
        ChatData.until(host, () -> host.findText("Office") != null, "Li Si's location");
        assertEquals("Shanghai", text(R.id.digit_space));
        // The test treats rl_update_pwd going hidden as the received snapshot having loaded.
        ChatData.until(host, () -> !host.find(R.id.rl_update_pwd).isShown(), "the snapshot");
        host.find(R.id.show_emoticon_gifview).performLongClick();
        host.pump(100);
        // A message received from someone else has no recall entry, only favourite and forward.
        assertTrue(host.texts(), host.texts().endsWith("| 收藏 | 转发"));
    }
}
