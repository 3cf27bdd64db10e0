/*
 * Walks from the contacts tab down Head Office, Research and Mobile Team to Zhang San's card and
 * checks its detail rows. It then taps a mobile number and checks that a dial intent goes out.
 * Each tap waits for the next level's text before moving on.
 */
package com.lorretec.eweixin.portalUI.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowDeptActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void contactsLeadThroughTheDepartmentsToACardWhosePhoneOpensTheDialer() {
        ContactsRoute.login(host);
        host.click(R.id.main_contacts);
        assertNotNull(host.waitFor(ShowDeptActivity.class));
        ContactsRoute.tap(host, "Head Office  ›", "Research  ›");
        ContactsRoute.tap(host, "Research  ›", "Mobile Team  ›");
        assertNotNull(host.findText("Li Si"));
        ContactsRoute.tap(host, "Mobile Team  ›", "Zhang San");
        // Waits for the card's first phone row before asserting that the card is on top.
        ContactsRoute.tap(host, "Zhang San", "电话: 13800000001");
        assertNotNull(host.top(ShowPersonDetailActivity.class));
        String texts = host.texts();
        // The department path is joined with hyphens, and the card lists several separate phone
        // rows.
        for (String row : new String[]{"部门: Head Office-Research-Mobile Team", "职位: Engineer", "电话: 13900000002",
                "电话: 6601", "电话: 010-88880001", "邮箱: zhangsan@example.com"}) {
            assertTrue(row + " in " + texts, texts.contains(row));
        }

        host.findText("电话: 13900000002").performClick();
        host.pump(100);
        // host.external holds the intents the harness recorded leaving the app. The last one must
        // be ACTION_DIAL with a tel: URI of the tapped number.
        Intent dial = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
    }
}
