/*
 * Checks the tabs of the pad "Me" page: the person pane shows first, without the collection and
 * wallet entries. Switching from tab to tab swaps the pane. Coming back to settings shows the same
 * view object as before, so panes are kept rather than rebuilt.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PD#20: the pad "Me" page's tabs and the pane each shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class MineNewContainerTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void tabsSwitchThePaneAndKeepEachPane() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        PadMe.open(host);
        // The person pane first; collection and wallet are not offered.
        assertEquals("Zhang San", ((android.widget.TextView) PadMe.find(host, R.id.pad_person_name)).getText().toString());
        assertFalse(PadMe.find(host, R.id.catalog_line2).findViewById(R.id.pop_message).isShown());
        assertFalse(PadMe.find(host, R.id.catalog_line2).findViewById(R.id.editText).isShown());

        PadMe.tap(host, R.id.et_default);
        assertTrue(host.texts(), PadMe.find(host, R.id.tv_group_member_num).isShown());
        // The person pane's views are gone once the settings tab shows.
        assertTrue(PadMe.find(host, R.id.pad_person_name) == null);
        android.view.View settings = PadMe.find(host, R.id.tv_group_member_num);

        PadMe.tap(host, R.id.et_peak_amount);
        assertTrue(PadMe.find(host, R.id.webview).isShown());
        assertTrue(PadMe.find(host, R.id.tv_group_member_num) == null);

        PadMe.tap(host, R.id.et_default);
        // The comparison uses reference identity, so it fails if the settings pane was built
        // again.
        assertTrue("the settings pane is kept", settings == PadMe.find(host, R.id.tv_group_member_num));
        PadMe.tap(host, R.id.pad_find_password);
        assertTrue(PadMe.find(host, R.id.pad_person_name).isShown());
    }
}
