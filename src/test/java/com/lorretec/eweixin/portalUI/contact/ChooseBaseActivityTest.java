/*
 * Exercises the choose-contact flow through the ChooseUtil singleton in two modes. In forward
 * mode, a callback registered after toChooseForward receives the picked members once the confirm
 * dialog is accepted. ContactModule's level check then takes out the member the user may not send
 * to. In plain mode, the max amount blocks an extra pick with a prompt. Completing sends the
 * selection as a local broadcast, returns to the main screen and empties the selection.
 */
package com.lorretec.eweixin.portalUI.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseBaseActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Forwarding: the picks of two departments are confirmed by name, handed back, and the level rule takes out the higher one. */
    @Test
    public void forwardConfirmsTheJoinedNamesAndHandsBackTheChoice() {
        KKMainActivity main = ContactsRoute.login(host);
        final List<ChatGroupMember> result = new ArrayList<>();
        // The limit and the callback are set before the test waits for the choose screen to
        // appear.
        ChooseUtil.getInstance().toChooseForward(main);
        // A limit of 3 leaves room for the two picks made here.
        ChooseUtil.getInstance().setMaxAmount(3, "");
        ChooseUtil.getInstance().addCallback(new ChooseUtil.ChooseCallback() {
            @Override
            public void onChooseResult(List<ChatGroupMember> members) {
                // The callback removes itself when it fires, so the singleton does not keep it
                // after this choice.
                ChooseUtil.getInstance().removeCallBack(this);
                result.addAll(members);
            }
        });
        assertNotNull(host.waitFor(ChooseContactActivity.class));
        ContactsRoute.tap(host, "Head Office  ›", "Research  ›");
        ContactsRoute.tap(host, "Research  ›", "Li Si");
        host.findText("Li Si").performClick();
        ContactsRoute.tap(host, "Mobile Team  ›", "Zhang San");
        host.findText("Zhang San").performClick();
        // The two picks are people from different departments; completing opens a confirm dialog.
        host.click(R.id.select_complete_text);

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The names are joined with 、 in the order they were picked.
        assertTrue(host.texts(), host.texts().contains("确认发送给") && host.texts().contains("Li Si、Zhang San"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump(300);
        // The callback received both members in pick order, and the chooser closed back to the
        // main screen.
        assertEquals(2, result.size());
        assertEquals("Li Si", result.get(0).name);
        assertEquals("Zhang San", result.get(1).name);
        assertTrue(host.top() instanceof KKMainActivity);

        // lisi's level is above zhangsan's: zhangsan may not send to him.
        assertEquals("无权发送给：Li Si", ContactModule.getInstance().commonUserLevelLogic(result));
        assertEquals(1, result.size());
        assertEquals("Zhang San", result.get(0).name);
        // With nothing left to remove, the check returns null.
        assertNull(ContactModule.getInstance().commonUserLevelLogic(result));
    }

    /** Over the limit a prompt shows and nothing is added; plain picking completes at once with the result broadcast. */
    @Test
    public void overTheLimitPromptsAndPlainPickingBroadcastsTheChoice() {
        KKMainActivity main = ContactsRoute.login(host);
        final List<Intent> broadcasts = new ArrayList<>();
        // The receiver is registered before the screen starts, so the result broadcast cannot be
        // missed.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(EWeixinBroadcastSender.ACTION_CHOOSE_CONTACTOR_SELECT));
        main.startActivity(new Intent(main, ChooseContactActivity.class));
        assertNotNull(host.waitFor(ChooseContactActivity.class));
        // Limit 1, with the prompt text to show when the limit is exceeded.
        ChooseUtil.getInstance().setMaxAmount(1, "最多选1人");
        ContactsRoute.tap(host, "Head Office  ›", "Research  ›");
        ContactsRoute.tap(host, "Research  ›", "Li Si");
        host.findText("Li Si").performClick();
        host.pump(100);
        // Ticking the department box would exceed the limit, so the box stays unchecked and Li Si
        // stays the only pick.
        ContactsRoute.box(host, "Mobile Team  ›").performClick();
        host.pump(100);
        assertTrue(host.texts(), host.texts().contains("最多选1人"));
        assertFalse(ContactsRoute.box(host, "Mobile Team  ›").isChecked());
        assertEquals(1, ChooseUtil.getInstance().getSelectList().size());
        // The prompt is an alert dialog; it is dismissed with its positive button before
        // completing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        host.click(R.id.select_complete_text);
        host.pump(300);
        // Exactly one broadcast arrives, carrying the picks as a parcelable list; 1002 is Li Si's
        // member ID.
        assertEquals(1, broadcasts.size());
        List<ChatGroupMember> selected = broadcasts.get(0).getParcelableArrayListExtra(EWeixinBroadcastSender.EXTRA_CHOOSE_SELECTED);
        assertEquals(1, selected.size());
        assertEquals(1002, selected.get(0).memberID);
        assertTrue(host.top() instanceof KKMainActivity);
        // Completing clears the selection, so the next chooser starts empty.
        assertTrue(ChooseUtil.getInstance().getSelectList().isEmpty());
    }
}
