/*
 * Checks the gesture lock pane of the pad's Me page. openLock goes from the Me page to the
 * settings tab and then to the lock pane. draw turns pad point numbers into a touch sequence over
 * the gesture_pattern view. The first test turns the switch on, sets a gesture, changes it through
 * the modify row and turns it off, checking UserSettingModule's stored gesture and timeout flag at
 * each step. The second sets the forced-gesture config and checks that the switch cannot be turned
 * off.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.lorretec.eweixin.portal.user.UserSettingModule;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PD#25: the gesture lock switch: on sets a gesture, the modify row changes it, off clears it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class GestureEntryViewItemTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Me page, then the settings tab (et_default), then the lock row (layout_pswd).
     */
    private void openLock() {
        PadMe.open(host);
        PadMe.tap(host, R.id.et_default);
        PadMe.tap(host, R.id.layout_pswd);
    }

    private CheckBox lockSwitch() {
        return (CheckBox) PadMe.find(host, R.id.verify_text_tip);
    }

    /** Draws through the pad's points in order (0 to 8, row by row), as a finger does. */
    private void draw(int... points) {
        View pad = PadMe.find(host, R.id.gesture_pattern);
        // A cell is a third of the shorter side and the grid is centred: in a 600 by 400 view the
        // cell is about 133.3, the grid starts 100 in from the left, and point 5 (row 1, column 2)
        // lies at about (433.3, 200).
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs once more than there are points; the extra pass reuses the last point for
        // ACTION_UP, so draw(0, 1, 2, 5) gives DOWN at 0, MOVEs at 1, 2 and 5, and UP at 5.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            float x = (pad.getWidth() - 3 * cell) / 2 + (p % 3 + 0.5f) * cell;
            float y = (pad.getHeight() - 3 * cell) / 2 + (p / 3 + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
        }
        host.pump(100);
    }

    @Test
    public void switchSetsModifiesAndClearsTheGesture() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        openLock();
        assertTrue(host.texts(), host.texts().contains("离开应用超过10分钟再回来"));
        assertFalse(lockSwitch().isChecked());
        assertFalse(PadMe.find(host, R.id.bank_layout).findViewById(R.id.top_space).isShown());

        lockSwitch().performClick();
        host.pump(100);
        // Three points are refused with the at-least-four-points hint.
        draw(0, 1, 2);
        assertTrue(host.texts(), host.texts().contains("至少连接4个点"));
        // The same gesture is drawn twice, once to set it and once to confirm; it is stored as the
        // digits in order, "0125".
        draw(0, 1, 2, 5);
        draw(0, 1, 2, 5);
        assertEquals("0125", UserSettingModule.getInstance().getGesturePwd());
        assertTrue(UserSettingModule.getInstance().getNeedUserTimeout());
        assertNull("the set pane closed", PadMe.find(host, R.id.gesture_pattern));
        assertTrue(lockSwitch().isChecked());
        assertTrue(PadMe.find(host, R.id.top_space).isShown());

        PadMe.tap(host, R.id.top_space);
        // The modify row first asks for the old gesture, and a wrong one is refused; the right one
        // is then followed by the new gesture, drawn twice.
        draw(0, 3, 6, 7);
        assertTrue(host.texts(), host.texts().contains("原手势密码错误"));
        draw(0, 1, 2, 5);
        draw(6, 7, 8, 5);
        draw(6, 7, 8, 5);
        assertEquals("6785", UserSettingModule.getInstance().getGesturePwd());
        assertTrue(lockSwitch().isChecked());

        // Turning the switch off clears the gesture to null and turns the timeout off.
        lockSwitch().performClick();
        host.pump(100);
        assertNull(UserSettingModule.getInstance().getGesturePwd());
        assertFalse(UserSettingModule.getInstance().getNeedUserTimeout());
        assertFalse(PadMe.find(host, R.id.bank_layout).findViewById(R.id.top_space).isShown());
    }

    @Test
    public void forcedGestureLockCannotBeTurnedOff() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        // kk_config_force_gesture_pwd set to "1" makes the lock compulsory.
        host.server.setGlobalConfig("kk_config_force_gesture_pwd", "1");
        PadMe.open(host);
        // A gesture set earlier.
        UserSettingModule.getInstance().setGesturePwd("0125");
        UserSettingModule.getInstance().setNeedUserTimeout(true);
        PadMe.tap(host, R.id.et_default);
        PadMe.tap(host, R.id.layout_pswd);
        assertTrue(lockSwitch().isChecked());

        // The click is refused: the switch stays on, the gesture is kept, and a message explains
        // why.
        lockSwitch().performClick();
        host.pump(100);
        assertTrue(lockSwitch().isChecked());
        assertEquals("0125", UserSettingModule.getInstance().getGesturePwd());
        assertTrue(host.texts(), host.texts().contains("管理员已强制开启手势密码，无法关闭"));
        // no_app_icon closes that message.
        host.click(R.id.no_app_icon);
        assertFalse(host.texts(), host.texts().contains("管理员已强制开启手势密码"));
    }
}
