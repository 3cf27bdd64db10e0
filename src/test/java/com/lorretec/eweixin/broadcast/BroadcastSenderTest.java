/*
 * Checks that logging in syncs the directory and that both sync-finish broadcasts arrive once the
 * synced data can be read. A receiver, registered under the secure broadcast permission, records
 * for each broadcast a value it reads from ContactModule at that moment. The login here types the
 * credentials, passes through the server-setting screen, logs in again and then pumps for up to 10
 * seconds until two broadcasts are heard.
 */
package com.lorretec.eweixin.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorretec.easymi.Constants;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.login.PadIndexServerSettingActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroadcastSenderTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void loginSyncsTheDirectoryThenAnnouncesDepartmentsAndContacts() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        final List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter(BroadcastSender.ACTION_DEPARTMENT_SYNC_FINISH);
        filter.addAction(BroadcastSender.ACTION_CONTACTOR_SYNC_FINISH);
        // Registered with Constants.KK_BC_SECURE as the required permission, so only broadcasts
        // sent holding that permission reach it; the null handler makes onReceive run on the main
        // thread.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // What a receiver reads from the directory once it hears the broadcast.
                ContactModule contacts = ContactModule.getInstance();
                // The department broadcast records department 11's visible name and the contact
                // broadcast records person 1002's position, both read when the broadcast arrives,
                // so a broadcast sent before its data is stored records a wrong value.
                heard.add(intent.getAction().equals(BroadcastSender.ACTION_DEPARTMENT_SYNC_FINISH)
                        ? "departments " + contacts.getUserVisibleDeptString(contacts.getDepartment(11))
                        : "contacts " + contacts.getPerson(1002).getPositionN18i());
            }
        }, filter, Constants.KK_BC_SECURE, null);

        host.launch().waitFor(LoginActivity.class);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        host.waitFor(PadIndexServerSettingActivity.class);
        host.click(R.id.server_save).waitFor(LoginActivity.class);
        host.click(R.id.setting_smallIcon);
        assertNotNull(host.waitFor(KKMainActivity.class));
        long end = System.currentTimeMillis() + 10000;
        // Stops waiting once both broadcasts are heard or after 10 seconds, whichever comes first.
        while (System.currentTimeMillis() < end && heard.size() < 2) {
            host.pump(20);
        }

        // The string fixes the order as departments first, then contacts; a missing broadcast
        // shows up as a shorter list.
        assertEquals("[departments Head Office-Research, contacts Manager]", heard.toString());
    }
}
