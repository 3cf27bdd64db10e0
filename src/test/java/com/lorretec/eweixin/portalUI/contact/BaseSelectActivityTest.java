/*
 * Checks the choose-contact screen's bottom bar as people and departments are picked. It follows
 * the person count in plus_icon, the department count in contain_view, whether the complete button
 * is enabled, and the 全选/全不选 toggle on the select-all row. It then removes picks on the
 * selected-detail screen and checks that the choose screen shows the change on return. The
 * selection is read back through the ChooseUtil singleton.
 */
package com.lorretec.eweixin.portalUI.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseSelectActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Picking a person and a department, select-all, and taking a pick out on the selected-detail screen. */
    @Test
    public void bottomBarCountsThePicksAndTheDetailScreenTakesThemOut() {
        KKMainActivity main = ContactsRoute.login(host);
        main.startActivity(new Intent(main, ChooseContactActivity.class));
        assertNotNull(host.waitFor(ChooseContactActivity.class));
        // Nothing is picked yet, so complete starts disabled; only opening a department does not
        // enable it.
        assertFalse(host.find(R.id.select_complete_text).isEnabled());
        ContactsRoute.tap(host, "Head Office  ›", "Research  ›");
        ContactsRoute.tap(host, "Research  ›", "Li Si");
        assertFalse(host.find(R.id.select_complete_text).isEnabled());

        host.findText("Li Si").performClick();
        host.pump(100);
        // After one person is picked: 1人, no department line, complete enabled, and the select-all
        // row offers 全选 (select all).
        assertEquals("1人", text(R.id.plus_icon));
        assertEquals(View.GONE, host.find(R.id.contain_view).getVisibility());
        assertTrue(host.find(R.id.select_complete_text).isEnabled());
        assertEquals("全选", text(R.id.c3));

        // The select-all row adds the department too; all picked, it offers to clear them.
        host.click(R.id.c2);
        // Select-all also picks the Mobile Team subdepartment, shown as 1个部门, and the toggle turns
        // to 全不选 (select none).
        assertTrue(ContactsRoute.box(host, "Mobile Team  ›").isChecked());
        assertEquals("1个部门", text(R.id.contain_view));
        assertEquals("全不选", text(R.id.c3));
        host.click(R.id.c2);
        // A second tap clears every pick, the person included. The count becomes INVISIBLE, which
        // keeps its layout space, rather than GONE.
        assertEquals(0, ChooseUtil.getInstance().getSelectList().size());
        assertEquals(View.INVISIBLE, host.find(R.id.selectd_count).getVisibility());
        assertFalse(host.find(R.id.select_complete_text).isEnabled());

        // Picks everything again before opening the detail list.
        host.click(R.id.c2);
        host.click(R.id.selectd_info);
        assertNotNull(host.waitFor(SelectedDetailActivity.class));
        // Tapping Li Si's ✕ row removes that pick; the tap waits until the Mobile Team ✕ row is
        // shown.
        ContactsRoute.tap(host, "Li Si  ✕", "Mobile Team  ✕");
        assertEquals(null, host.findText("Li Si  ✕"));
        host.top().finish();
        assertNotNull(host.waitFor(ChooseContactActivity.class));
        host.pump(100);
        // Back on the choose screen only the department pick remains: Li Si is unchecked and the
        // person count is gone.
        assertFalse(ContactsRoute.box(host, "Li Si").isChecked());
        assertTrue(ContactsRoute.box(host, "Mobile Team  ›").isChecked());
        assertEquals(View.GONE, host.find(R.id.plus_icon).getVisibility());
        assertEquals("1个部门", text(R.id.contain_view));
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }
}
