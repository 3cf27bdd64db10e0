/*
 * Robolectric test of the gesture-lock settings list: it toggles the lock-screen switch, draws
 * patterns on the pad by sending touch events, and calls the list adapter's getView directly with
 * recycled rows. The draw helper turns point indices into coordinates on a 3 × 3 grid and closes
 * every stroke with an up event, and each check reads the stored result from UserSettingModule.
 */
package com.lorretec.eweixin.portalUI.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.eweixin.portal.user.UserSettingModule;
import com.lorretec.eweixin.portalUI.setting.gesture.GestureEntryView;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySettingAdapterTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Draws through the pad's points (0 top left .. 8 bottom right) in one stroke. */
    private void draw(View pad, int... points) {
        // The grid is a square of three cells per side fitting the shorter side, centred in the
        // pad; a 300 × 400 pad gives 100 px cells and a 50 px top margin.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < points.length; k++) {
            // Index % 3 is the column and index / 3 the row, each aimed at the cell's middle:
            // point 5 on that pad lands at x = 0 + 2.5 × 100 = 250, y = 50 + 1.5 × 100 = 200.
            float x = (pad.getWidth() - 3 * cell) / 2 + (points[k] % 3 + 0.5f) * cell;
            float y = (pad.getHeight() - 3 * cell) / 2 + (points[k] / 3 + 0.5f) * cell;
            // The first point goes down and the rest move, all at one time t, so the pad sees one
            // continuous stroke.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (k == points.length - 1) {
                // Lifting at the last point closes the stroke.
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // The pump lets the screen update its tip text and saved state after the stroke.
        host.pump(50);
    }

    @Test
    public void theLockListBindsItsSwitchAndRecycledRowsShowTheirOwnState() {
        host.startServer();
        SettingsRoute.login(host);
        host.click(R.id.main_me).click(R.id.main_me_settings).waitFor(MySettingNormal.class);
        // tv_pswd_6 on the settings screen opens GestureEntryView, which holds the list.
        host.click(R.id.tv_pswd_6);
        GestureEntryView lock = host.waitFor(GestureEntryView.class);
        ListView list = (ListView) lock.findViewById(R.id.setting_list);
        String texts = host.texts();
        assertTrue(texts, texts.contains("离开应用一段时间再回来") && texts.contains("设置手势密码") && texts.contains("开屏锁"));

        // The third row's switch is the lock-screen setting.
        CheckBox lockSwitch = (CheckBox) list.getChildAt(2).findViewById(R.id.switch_btn);
        // The switch starts off, and each click flips getNeedUserTimeout, on and then off again.
        assertFalse(lockSwitch.isChecked());
        lockSwitch.performClick();
        assertTrue(UserSettingModule.getInstance().getNeedUserTimeout());
        lockSwitch.performClick();
        assertFalse(UserSettingModule.getInstance().getNeedUserTimeout());

        // A gesture drawn twice alike (at least 4 points) is stored and switches the lock on.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.pump(50);
        View pad = lock.findViewById(R.id.gesture_pattern);
        // Three points fall short of the four needed and only change the tip.
        draw(pad, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", ((TextView) host.find(R.id.gestureentry_setting_text)).getText().toString());
        // The first five-point draw is taken as the pattern and the identical second one confirms
        // it.
        draw(pad, 0, 1, 2, 5, 8);
        draw(pad, 0, 1, 2, 5, 8);
        // The pattern is stored as its point indices in drawing order, so 0, 1, 2, 5, 8 becomes
        // "01258".
        assertEquals("01258", UserSettingModule.getInstance().getGesturePwd());
        // Storing the gesture turns on the lock switch in row 2, and row 1's label changes to the
        // edit wording.
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.switch_btn)).isChecked());
        assertTrue(host.texts(), host.texts().contains("修改手势密码"));

        // A row built for the tips-only first row, reused for the second, shows the second's own state.
        MySettingAdapter adapter = (MySettingAdapter) list.getAdapter();
        // With a null convertView getView inflates a fresh row; row 0 holds only the tips, so
        // cet_bind_idCardNum is hidden.
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.cet_bind_idCardNum).getVisibility());
        // Passing the same view back mimics ListView recycling, so each getView call has to set
        // the visibility of every one of these views, not only those its own row shows.
        row = adapter.getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cet_bind_idCardNum).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_tradeDetail).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.switch_btn).getVisibility());
        // Going back to row 0 must bring back iv_tradeDetail, which row 1 had hidden.
        row = adapter.getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_tradeDetail).getVisibility());
    }
}
