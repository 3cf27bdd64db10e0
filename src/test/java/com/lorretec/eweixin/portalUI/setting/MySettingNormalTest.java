/*
 * Robolectric tests of the main settings screen: the first publishes a newer client version, walks
 * the rows to their screens and back, then logs out and checks the server ended the session and
 * the badge count went to 0; the second uses long presses to open the debug page, the config list
 * and the log mail. Each screen is left with symbol_row_one_7 and settings is awaited with
 * waitFor, so later clicks land on the settings screen.
 */
package com.lorretec.eweixin.portalUI.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.eweixin.DebugActivity;
import com.lorretec.eweixin.commonUI.CommonWebViewActivity;
import com.lorretec.eweixin.portal.notification.DeskIconNumModule;
import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import KK.LogoutRequest;
import KK.LogoutResponseHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySettingNormalTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Logs zhangsan in, then taps Me and Settings on the main screen. */
    private MySettingNormal openSettings() {
        SettingsRoute.login(host);
        host.click(R.id.main_me).click(R.id.main_me_settings);
        return host.waitFor(MySettingNormal.class);
    }

    @Test
    public void settingsShowTheRowsOpenTheirScreensAndLogOut() {
        host.startServer();
        // A newer version 8.1.0 (code 81) with a 64-byte package is published before login, so the
        // app can find it on the server.
        host.server.publishClientVersion("v8.1.0", "8.1.0", 81, new byte[64]);
        SettingsRoute.login(host);
        // Pumps 20 ms at a time until the update module reports that an update is needed, so the
        // about row can offer it.
        while (!ClientUpdateModule.getInstance().checkNeedUpdateClient()) {
            host.pump(20);
        }
        host.click(R.id.main_me).click(R.id.main_me_settings);
        MySettingNormal settings = host.waitFor(MySettingNormal.class);
        String texts = host.texts();
        for (String row : new String[]{"设置", "新消息通知", "通用", "密码锁", "关于", "v8.0.0.0", "隐私声明", "功能介绍", "退出登录"}) {
            assertTrue(row + " in " + texts, texts.contains(row));
        }
        // Switch account, VPN and device info are shown only when the admin configures them.
        assertFalse(texts, texts.contains("切换账号") || texts.contains("VPN") || texts.contains("设备信息"));
        assertTrue(settings.findViewById(R.id.buttons04).isShown());

        // tv_left opens the general screen, tv_pswd_4 the privacy page at the configured URL,
        // tv_forget_pswd the update screen.
        host.click(R.id.tv_left);
        assertNotNull(host.waitFor(MySettingCommon.class));
        host.click(R.id.symbol_row_one_7);
        host.waitFor(MySettingNormal.class);
        host.click(R.id.tv_pswd_4);
        CommonWebViewActivity privacy = host.waitFor(CommonWebViewActivity.class);
        assertEquals("http://127.0.0.1:8080/privacy.html", privacy.getIntent().getStringExtra("url"));
        // Finishing the web page screen returns to settings.
        privacy.finish();
        host.waitFor(MySettingNormal.class);
        host.click(R.id.tv_forget_pswd);
        assertNotNull(host.waitFor(ClientUpdateActivity.class));
        // The update screen names the 8.1.0 version published above and shows setting_page_button.
        assertTrue(host.texts(), host.texts().contains("发现新版本 8.1.0") && host.find(R.id.setting_page_button).isShown());
        host.click(R.id.symbol_row_one_7);
        host.waitFor(MySettingNormal.class);

        // The voucher is kept so the logout can be replayed against the server afterwards.
        String voucher = UserManager.getInstance().getUserVoucher();
        // tv_group_member_num opens a logout prompt whose 退出登录 entry confirms it, after which the
        // login screen shows.
        host.click(R.id.tv_group_member_num);
        assertTrue(host.texts(), host.texts().contains("退出后不会删除任何历史数据"));
        host.findText("退出登录").performClick();
        assertNotNull(host.waitFor(LoginActivity.class));
        // The server ended the session: the old voucher is refused.
        LogoutRequest again = new LogoutRequest();
        // 1001 is the logged-in user; retCode 402 is the server refusing the ended session's
        // voucher.
        again.userID = 1001;
        again.userVoucher = voucher;
        LogoutResponseHolder answer = new LogoutResponseHolder();
        host.server.logout(again, answer);
        assertEquals(402, answer.value.retCode);
        // Keeps the last badge-count broadcast, which logout must have sent with a count of 0.
        Intent badge = null;
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            if (DeskIconNumModule.ACTION_BADGE_COUNT_UPDATE.equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertEquals(0, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void longPressesOpenTheDebugPageTheConfigAndTheLogMail() throws Exception {
        host.startServer();
        openSettings();
        // performLongClick returns true only when a long-click listener handled the press;
        // et_message opens DebugActivity and tv_left the config list, one "key = value" line per
        // entry.
        assertTrue(host.find(R.id.et_message).performLongClick());
        assertNotNull(host.waitFor(DebugActivity.class));
        host.click(R.id.symbol_row_one_7);
        host.waitFor(MySettingNormal.class);
        assertTrue(host.find(R.id.tv_left).performLongClick());
        assertNotNull(host.waitFor(ShowConfigInfo.class));
        assertTrue(host.texts(), host.texts().contains("kk_privacy_agreement_url = http://127.0.0.1:8080/privacy.html"));
        host.click(R.id.symbol_row_one_7);
        host.waitFor(MySettingNormal.class);

        // Long-pressing tv_forget_pswd starts packing the logs, with a toast first.
        assertTrue(host.find(R.id.tv_forget_pswd).performLongClick());
        assertEquals("正在尝试发送日志", ShadowToast.getTextOfLatestToast());
        Intent mail = null;
        // Polls up to 10 s, 20 ms at a time, for a chooser among the intents sent outside the app,
        // and takes the intent it wraps.
        long end = System.currentTimeMillis() + 10000;
        while (mail == null && System.currentTimeMillis() < end) {
            host.pump(20);
            for (Intent sent : host.external) {
                if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
                    mail = sent.getParcelableExtra(Intent.EXTRA_INTENT);
                }
            }
        }
        // The wrapped intent is a send with the user's display name before 文件log as subject and
        // the zip attached as its stream.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Zhang San文件log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The waiting dialog closed when the zip was ready.
        assertFalse(host.texts(), host.texts().contains("正在打包日志"));
        // The zip holds the log folder: each log file under "log/", as written.
        File[] logs = new File(Log.getLogDir()).listFiles();
        // The log folder needs at least one file for the comparison below to check anything.
        assertTrue(logs.length > 0);
        // The zip is written as log.zip in ROOTDIR, with one entry per log file under log/.
        try (ZipFile zip = new ZipFile(new File(Constants.ROOTDIR, "log.zip"))) {
            for (File log : logs) {
                // Only the first zipped.length bytes of each current file are compared with the
                // entry.
                byte[] zipped = zip.getInputStream(zip.getEntry("log/" + log.getName())).readAllBytes();
                byte[] current = Files.readAllBytes(log.toPath());
                // The log may have grown since it was zipped.
                assertEquals(new String(zipped, "UTF-8"), new String(current, 0, zipped.length, "UTF-8"));
            }
        }
    }
}
