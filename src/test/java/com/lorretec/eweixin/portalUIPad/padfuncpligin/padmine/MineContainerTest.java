/*
 * Builds the older MineContainer by hand inside the main screen's pane and checks that its rows
 * switch what the pane shows. The container goes through onCreate, has its view added, and then
 * gets onResume, in the order the test sets up. Tapping the intro row shows a web view, and the
 * settings and person rows replace it.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretec.eweixin.portalUIPad.main.PadKKMainActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older "Me" page (rows instead of tabs) in the main screen's pane: each row shows its pane. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class MineContainerTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void rowsSwitchThePaneThroughTheIntroPage() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        PadMe.open(host);
        PadKKMainActivity main = host.top(PadKKMainActivity.class);
        ViewGroup pane = (ViewGroup) main.findViewById(R.id.pad_main_pane);
        // The pane is emptied so that only the hand-built container's views can match the lookups
        // below.
        pane.removeAllViews();
        MineContainer mine = new MineContainer(main);
        // onCreate runs before getView, and onResume runs only once the view is attached to the
        // pane.
        mine.onCreate();
        pane.addView(mine.getView());
        mine.onResume();
        host.pump(100);
        assertEquals("Zhang San", ((TextView) PadMe.find(host, R.id.pad_person_name)).getText().toString());

        PadMe.tap(host, R.id.et_peak_amount);
        assertNotNull(PadMe.find(host, R.id.webview));
        // The intro page asks before it is left; it has nothing to keep, so the settings show.
        PadMe.tap(host, R.id.et_default);
        assertNull(PadMe.find(host, R.id.webview));
        assertTrue(PadMe.find(host, R.id.tv_group_member_num).isShown());
        PadMe.tap(host, R.id.pad_find_password);
        assertTrue(PadMe.find(host, R.id.pad_person_name).isShown());
    }
}
