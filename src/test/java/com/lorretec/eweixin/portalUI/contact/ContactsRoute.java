package com.lorretec.eweixin.portalUI.contact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.login.PadIndexServerSettingActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

/** The way to the contact screens: zhangsan logs in on the phone and the directory is synced. */
final class ContactsRoute {
    private ContactsRoute() {
    }

    /** Starts the server, launches the app, logs in and waits for the directory; returns the main screen. */
    static KKMainActivity login(AppHarness host) {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        host.launch().waitFor(LoginActivity.class);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (host.top(KKMainActivity.class) == null
                || ContactModule.getInstance().getDepartment(12) == null || ContactModule.getInstance().getDepartmentPersons(12).isEmpty())) {
            if (host.top(PadIndexServerSettingActivity.class) != null) {
                host.click(R.id.server_save).waitFor(LoginActivity.class);
                host.click(R.id.setting_smallIcon);
            }
            host.pump(20);
        }
        return host.top(KKMainActivity.class);
    }

    /** Taps a shown text, then waits until the expected text shows. */
    static void tap(AppHarness host, String text, String expected) {
        View view = host.findText(text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + host.texts());
        }
        view.performClick();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && host.findText(expected) == null) {
            host.pump(20);
        }
        if (host.findText(expected) == null) {
            throw new AssertionError("no " + expected + " in " + host.texts());
        }
    }

    /** The check box of the choose screen's row with this name. */
    static CheckBox box(AppHarness host, String name) {
        ViewGroup list = (ViewGroup) host.find(R.id.choose_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.choose_item_name)).getText().toString())) {
                return (CheckBox) row.findViewById(R.id.choose_item_check);
            }
        }
        throw new AssertionError("no row " + name + " in " + host.texts());
    }
}
