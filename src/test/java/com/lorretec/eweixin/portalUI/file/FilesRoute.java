package com.lorretec.eweixin.portalUI.file;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.lorretec.eweixin.portal.chat.ChatDAO;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.lorretec.eweixin.portalUI.chat.KKChatMessageActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import KK.server.KKReplacementServer;

/** The way to a group's files and members: files on the server, zhangsan's login, a chat from Messages and its menu. */
public final class FilesRoute {
    public static final int GROUP = 2001;
    public static final String TEXT = "Release plan: ship on Friday";

    private FilesRoute() {
    }

    /**
     * The admin makes the group (zhangsan its owner, Li Si, Wang Wu); Li Si sends it a picture, a
     * text file and a Word document, and sends Zhang San a text file in their own chat.
     */
    public static void groupWithFiles(KKReplacementServer server, String name) {
        server.messages().createGroup(GROUP, name, "zhangsan", "lisi", "wangwu");
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        sendFile(server, 1, GROUP, "photo.png", png.toByteArray());
        sendFile(server, 1, GROUP, "notes.txt", TEXT.getBytes(StandardCharsets.UTF_8));
        sendFile(server, 1, GROUP, "report.docx", "PK not a real document".getBytes(StandardCharsets.UTF_8));
        sendFile(server, 0, RtcRoute.ZHANGSAN, "plan.txt", TEXT.getBytes(StandardCharsets.UTF_8));
    }

    /** Li Si sends a file to the group (session type 1) or a person (0): its bytes become a transfer resource. */
    public static void sendFile(KKReplacementServer server, int sessionType, int to, String name, byte[] data) {
        String uri = server.putResource(name, data);
        server.messages().send("lisi", sessionType, to, 5, "{\"uri\":\"" + uri + "\",\"size\":\"" + data.length
                + "\",\"filename\":\"" + name + "\"}", "");
    }

    /** Both servers and the group with its files, then zhangsan's login with the privacy agreement accepted. */
    public static void login(AppHarness host) {
        RtcRoute.servers(host);
        groupWithFiles(host.server, "Team");
        RtcRoute.login(host);
        if (host.find(R.id.text_check_password) != null) {
            host.click(R.id.text_check_password);
        }
    }

    /** The chat of that title, from Messages. */
    public static KKChatMessageActivity open(AppHarness host, String title) {
        tap(host, title);
        return host.waitFor(KKChatMessageActivity.class);
    }

    public static KKChatMessageActivity groupChat(AppHarness host) {
        login(host);
        return open(host, "Team");
    }

    /** The chat's menu, then one of its entries; waits for the screen of the given type. */
    public static <T extends Activity> T menu(AppHarness host, String entry, Class<T> screen) {
        tap(host, "更多");
        tap(host, entry);
        return host.waitFor(screen);
    }

    /** Taps a shown text as a finger does: through the nearest clickable view, or its list's row. */
    public static void tap(AppHarness host, String text) {
        View view = host.findText(text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + host.texts());
        }
        AppHarness.tap(view);
        host.pump(100);
    }

    /** The list row that shows the text. */
    public static View row(AppHarness host, String text) {
        View view = host.findText(text);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The stored messages of a local session, oldest first. */
    public static List<ChatSessionMessage> messages(String localSessionId) {
        return ChatDAO.getLocalChatMsg(localSessionId, 0f, 1e6f);
    }
}
