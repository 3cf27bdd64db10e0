package com.lorretec.eweixin.portalUI.contact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

/** The way to the contact screens: zhangsan logs in on the phone and the directory is synced. */
final class ContactsRoute {
    private ContactsRoute() {
    }

    /** Starts the server, launches the app, logs in and waits for the directory; returns the main screen. */
    static KKMainActivity login(AppHarness host) {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        return RtcRoute.login(host);
    }

    /** Taps a shown text, then waits until the expected text shows. */
    static void tap(AppHarness host, String text, String expected) {
        RtcRoute.tap(host, text, expected);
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
