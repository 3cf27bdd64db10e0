/*
 * Tests shrinking a call into Nim2FloatWindowView and back. Each test starts a call from Li Si's
 * card, sets the overlay permission through ShadowSettings, and taps R.id.tv_two. With the
 * permission granted, the activity is destroyed and a floating window holds the call; a tap on the
 * window opens a new call screen. Without it, a dialog sends the user to the system overlay
 * settings. In a video call, the window follows the peer joining and the call ending.
 */
package com.lorretec.eweixin.portal.rtc.nim2.floatWin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.lorretec.eweixin.portal.rtc.nim2.Nim2RtcActivity;
import com.lorretec.eweixin.portal.rtc.nim2.Nim2RtcController;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Nim2FloatWindowViewTest {
    private final AppHarness host = new AppHarness();
    /**
     * The first call screen is kept so tests can check that it was destroyed, or compare it with
     * the screen that reopens.
     */
    private Nim2RtcActivity call;

    private NERtcEx peer;

    @Before
    public void setUp() {
        RtcRoute.servers(host);
        RtcRoute.login(host);
        RtcRoute.liSiCard(host);
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.release();
        }
        host.stop();
    }

    /**
     * Waiting for R.id.search_button makes sure the call screen is ready before any test taps
     * tv_two.
     */
    private void call(String button) {
        host.findText(button).performClick();
        call = host.waitFor(Nim2RtcActivity.class);
        host.waitForView(R.id.search_button);
    }

    @Test
    public void aCallShrinksToTheFloatingWindowAndATapBringsTheCallScreenBack() {
        call("语音通话");
        // The permission is granted before tv_two is tapped, because the tap checks it.
        ShadowSettings.setCanDrawOverlays(true);
        host.click(R.id.tv_two);
        // 1000 ms of pumping lets the activity finish and the window attach.
        host.pump(1000);
        assertTrue(call.isDestroyed());
        Nim2FloatWindowView window = floatWindow();
        assertNotNull(window);
        assertEquals("Li Si", ((TextView) window.findViewById(R.id.window_audio_name)).getText().toString());
        assertTrue(((TextView) window.findViewById(R.id.window_audio_timer)).getText().toString().matches("00:00:\\d\\d"));
        // The call stays in the NIM room even though its activity is gone.
        assertTrue(Nim2RtcController.getInstance().isInNimRoom());

        View bubble = window.findViewById(R.id.window_audio_layout);
        // A down and an up at the same point (40, 40) and the same moment make a tap rather than a
        // drag.
        bubble.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 40, 40, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 40, 40, 0));
        Nim2RtcActivity back = host.waitFor(Nim2RtcActivity.class);
        assertNotNull(back);
        // A tap on the window starts a new activity instance instead of reviving the destroyed
        // one, and removes the window.
        assertNotSame(call, back);
        assertNull(floatWindow());
        assertTrue(host.waitForView(R.id.search_button).isShown());
        assertTrue(Nim2RtcController.getInstance().isInNimRoom());
    }

    @Test
    public void withoutTheOverlayPermissionTheCallAsksForItInTheSettings() {
        call("语音通话");
        // Without the permission, tapping tv_two shows a "悬浮窗权限" dialog instead of shrinking the
        // call.
        ShadowSettings.setCanDrawOverlays(false);
        host.click(R.id.tv_two);
        assertNotNull(host.findText("悬浮窗权限"));
        host.findText("确定").performClick();
        host.pump(100);
        // host.external records intents sent outside the app; the newest one is taken.
        Intent settings = host.external.get(host.external.size() - 1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertNull(floatWindow());
        // The call screen is neither finishing nor replaced by a window while the user is in the
        // settings.
        assertTrue(!call.isFinishing());
    }

    @Test
    public void aVideoCallsWindowShowsTheOtherSideAndClosesWhenTheyHangUp() throws Exception {
        call("视频通话");
        ShadowSettings.setCanDrawOverlays(true);
        host.click(R.id.tv_two);
        host.pump(1000);
        Nim2FloatWindowView window = floatWindow();
        assertNotNull(window);
        NERtcVideoView remote = (NERtcVideoView) window.findViewById(R.id.china_checkIcon);
        // Even before the peer joins, the window's remote view is bound to Li Si's uid.
        assertEquals(RtcRoute.LISI, remote.getBoundUid());
        // R.id.video_mute_icon_l shows while the peer has no video, then goes GONE once the peer
        // joins with video.
        assertEquals(View.VISIBLE, window.findViewById(R.id.video_mute_icon_l).getVisibility());

        peer = RtcRoute.peerJoins(host, true);
        assertEquals(View.VISIBLE, remote.getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.video_mute_icon_l).getVisibility());

        peer.leaveChannel();
        host.pump(100);
        // The end toast appears at once, but the window is still attached; it is removed only
        // after the further 2000 ms of pumping.
        assertEquals("通话结束", ShadowToast.getTextOfLatestToast());
        assertNotNull(floatWindow());
        host.pump(2000);
        assertNull(floatWindow());
        assertFalse(Nim2RtcController.getInstance().isInNimRoom());
        // After the window closes, the controller has left the room and the web API no longer
        // marks zhangsan in a call.
        assertFalse(host.webApi.inCall(RtcRoute.ZHANGSAN));
    }

    /**
     * Scans every root view registered with WindowManagerGlobal and returns the first
     * Nim2FloatWindowView, or null when none is attached.
     */
    private static Nim2FloatWindowView floatWindow() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof Nim2FloatWindowView) {
                return (Nim2FloatWindowView) view;
            }
        }
        return null;
    }
}
