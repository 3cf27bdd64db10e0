package com.lorretec.eweixin.portalUI.chat;

import android.view.View;
import android.widget.ListView;

import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.login.PadLoginActivity;
import com.lorretec.eweixin.portalUIPad.main.PadKKMainActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import KK.SessionMessage6e;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The way to a chat: zhangsan's phone login, messages other accounts send him, and the chat screen's composer. */
public final class ChatRoute {
    private ChatRoute() {
    }

    /** Starts the servers, launches the app and logs zhangsan in. */
    public static KKMainActivity login(AppHarness host) {
        RtcRoute.servers(host);
        return RtcRoute.login(host);
    }

    /** On the pad, the servers started: launches the app, reads the guide and logs zhangsan in. */
    public static KKMainActivity padLogin(AppHarness host) {
        host.launch().waitFor(PadLoginActivity.class);
        host.readGuide().waitForView(R.id.layout_file);
        host.pump(600);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        return host.waitFor(PadKKMainActivity.class);
    }

    /** The account sends zhangsan a text (through the server's admin). */
    public static void send(AppHarness host, String from, String text) {
        host.server.messages().send(from, 0, RtcRoute.ZHANGSAN, 1, "{\"content\":[{\"type\":0,\"text\":" + JSONObject.quote(text) + "}]}", "");
    }

    /** Pumps until the condition holds, at most 10 s; answers whether it does. */
    public static boolean until(AppHarness host, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            host.pump(20);
        }
        return condition.getAsBoolean();
    }

    /** Taps the session of that title on the Messages tab once it shows; returns the chat screen. */
    public static KKChatMessageActivity open(AppHarness host, String title) {
        if (!until(host, () -> host.findText(title) != null)) {
            throw new AssertionError("no session " + title + " in " + host.texts());
        }
        tapRow(host.findText(title));
        return host.waitFor(KKChatMessageActivity.class);
    }

    /** Types a text into the composer and taps send. */
    public static void type(AppHarness host, String text) {
        host.type(R.id.chat_input, text).click(R.id.chat_send);
    }

    /** A P2P session's messages as the server holds them (events left out), one a line: the texts, "[pic]" for a picture, "(recalled)" before a recalled one. */
    public static String server(AppHarness host, String a, String b) {
        StringBuilder sb = new StringBuilder();
        try {
            for (SessionMessage6e m : host.server.messages().p2p(a, b)) {
                JSONArray items = new JSONObject(new String(m.content, StandardCharsets.UTF_8)).optJSONArray("content");
                for (int i = 0; items != null && i < items.length(); i++) {
                    sb.append(i == 0 && m.msgFlag.startsWith("C") ? "(recalled)" : "")
                            .append(items.getJSONObject(i).getInt("type") == 1 ? "[pic]" : items.getJSONObject(i).optString("text"));
                }
                sb.append(items != null ? "\n" : "");
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }

    /** Long-presses the chat's row that shows this text. */
    public static void longPress(AppHarness host, String text) {
        View view = host.findText(text);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        ListView list = (ListView) view.getParent();
        int position = list.getPositionForView(view);
        list.getOnItemLongClickListener().onItemLongClick(list, view, position, position);
        host.pump(50);
    }

    /** Taps a list row that shows this text, as a finger does. */
    public static void tapRow(View view) {
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        ListView list = (ListView) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, position);
    }
}
