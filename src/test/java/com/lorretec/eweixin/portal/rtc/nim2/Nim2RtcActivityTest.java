/*
 * Tests calls placed from Li Si's contact card. setUp starts both servers, logs zhangsan in and
 * opens the card, in that order: login needs the servers, and the card needs the loaded directory.
 * A second NERtc engine, created through RtcRoute.peerJoins, plays Li Si answering on another
 * device by joining the current room. The tests cover a voice call the peer answers and then ends,
 * a call nobody answers, and a video call with the camera turned off.
 */
package com.lorretec.eweixin.portal.rtc.nim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.lorretec.eweixin.portalUI.contact.ShowPersonDetailActivity;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Nim2RtcActivityTest {
    private final AppHarness host = new AppHarness();
    /**
     * The peer engine is set only by tests that answer, and tearDown releases it before stopping
     * the harness.
     */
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

    @Test
    public void aVoiceCallFromTheCardIsAnsweredAndEndsWhenTheOtherSideHangsUp() throws Exception {
        Nim2RtcActivity call = callFromCard("语音通话");
        assertNotNull(host.findText("Li Si"));
        // Once the call screen shows, the web API already reports Li Si as in a call.
        assertTrue(host.webApi.inCall(RtcRoute.LISI));
        assertTrue(host.waitForView(R.id.search_button).isShown());

        // Passing false joins the peer with local video disabled.
        peerJoins(false);
        assertEquals("对方已接通", ShadowToast.getTextOfLatestToast());
        host.click(R.id.search_button);
        assertEquals("麦克风已关闭", ShadowToast.getTextOfLatestToast());
        // After 200 ms of pumping, the R.id.iv_twopictwo timer must read 00:00 followed by two
        // second digits.
        host.pump(200);
        assertTrue(((TextView) host.find(R.id.iv_twopictwo)).getText().toString().matches("00:00:\\d\\d"));

        // When the peer leaves, the call ends on zhangsan's side: a toast shows, the card returns
        // and the call activity is destroyed.
        peer.leaveChannel();
        host.pump(100);
        assertEquals("通话结束", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.waitFor(ShowPersonDetailActivity.class));
        assertTrue(call.isDestroyed());
        // Extra pumping lets the end of the call reach the web API and the controller before their
        // state is checked.
        host.pump(200);
        assertFalse(host.webApi.inCall(RtcRoute.ZHANGSAN));
        assertFalse(Nim2RtcController.getInstance().isInNimRoom());
    }

    @Test
    public void aCallNobodyAnswersEndsAfter45Seconds() {
        Nim2RtcActivity call = callFromCard("语音通话");
        host.waitForView(R.id.search_button);
        // Idling the main looper by 45 s moves Robolectric's clock forward, so the no-answer
        // timeout fires without real waiting.
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        assertEquals("对方无应答", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.waitFor(ShowPersonDetailActivity.class));
        assertTrue(call.isDestroyed());
        host.pump(200);
        // After the timeout, Li Si is no longer marked in a call.
        assertFalse(host.webApi.inCall(RtcRoute.LISI));
    }

    @Test
    public void aVideoCallShowsBothPicturesAndTurnsTheCameraOff() throws Exception {
        callFromCard("视频通话");
        NERtcVideoView self = (NERtcVideoView) host.find(R.id.en_layout);
        NERtcVideoView remote = (NERtcVideoView) host.find(R.id.china_checkIcon);
        host.waitForView(R.id.search_button);
        // Before anyone answers, the self view R.id.en_layout is bound to uid 0.
        assertEquals(0, self.getBoundUid());

        peerJoins(true);
        // Once the peer joins with video, the remote view R.id.china_checkIcon is bound to Li Si's
        // uid, 1002.
        assertEquals(RtcRoute.LISI, remote.getBoundUid());
        assertEquals(View.VISIBLE, remote.getVisibility());

        // R.id.symbol_row_one_2 turns the camera off: the self view goes GONE and
        // R.id.video_mute_icon_s shows.
        host.click(R.id.symbol_row_one_2);
        assertEquals("摄像头已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, self.getVisibility());
        assertEquals(View.VISIBLE, host.find(R.id.video_mute_icon_s).getVisibility());

        // R.id.rlTotle hangs up from zhangsan's side, giving the same end toast as when the peer
        // leaves.
        host.click(R.id.rlTotle);
        assertEquals("通话结束", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.waitFor(ShowPersonDetailActivity.class));
    }

    /**
     * Clicks the card button with that text and fails with the on-screen texts if no call screen
     * appears.
     */
    private Nim2RtcActivity callFromCard(String button) {
        host.findText(button).performClick();
        Nim2RtcActivity call = host.waitFor(Nim2RtcActivity.class);
        assertNotNull(host.texts(), call);
        return call;
    }

    private void peerJoins(boolean video) throws Exception {
        peer = RtcRoute.peerJoins(host, video);
    }
}
