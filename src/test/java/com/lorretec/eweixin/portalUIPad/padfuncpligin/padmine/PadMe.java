package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.view.View;
import android.view.ViewGroup;

import com.lorretec.eweixin.portalUIPad.login.PadLoginActivity;
import com.lorretec.eweixin.portalUIPad.main.PadKKMainActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.util.List;

/** The pad "Me" page as a person reaches it: from the launcher, logged in, Me tapped. */
public final class PadMe {
    private PadMe() {
    }

    /** Logs zhangsan in on the started server and opens Me. */
    public static void open(AppHarness host) {
        host.launch().waitFor(PadLoginActivity.class);
        host.readGuide().waitForView(R.id.layout_file);
        host.pump(600);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        if (host.waitFor(PadKKMainActivity.class) == null) {
            throw new AssertionError("not logged in: " + host.texts());
        }
        host.pump(500);
        if (host.find(R.id.text_check_password) != null) {
            // The privacy agreement comes first.
            host.click(R.id.text_check_password);
        }
        host.click(R.id.main_me);
    }

    /** The view with this id on the uppermost pane: a pushed pane lies over those below it. */
    public static View find(AppHarness host, int id) {
        List<View> windows = host.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = last(windows.get(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View last(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = last(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return view.getId() == id ? view : null;
    }

    public static void tap(AppHarness host, int id) {
        find(host, id).performClick();
        host.pump(100);
    }
}
