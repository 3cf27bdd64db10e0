/*
 * Checks the robot entry on the workbench from end to end. A fake server publishes a robot config
 * whose icon is a PNG resource and whose page is a fixed URL. The test logs zhangsan in, waits
 * until the entry and its downloaded icon show, and opens the entry's page. It then turns the
 * config off and waits for the entry to disappear. Each test gets its own AppHarness, which is
 * stopped afterwards.
 */
package com.lorretec.eweixin.portal.robot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.was.webruntime.WasActivity;
import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.login.PadIndexServerSettingActivity;
import com.lorretec.eweixin.portal.robot.RobotModule.RobotType;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RobotModuleTest {
    /**
     * Port 1 on loopback. The test only compares the last URL handed to the WebView, so the page's
     * content is never checked.
     */
    private static final String ROBOT_PAGE = "http://127.0.0.1:1/robot/index.html";

    /**
     * JUnit builds a new instance for each test method, so every test starts with a fresh harness.
     */
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        // @After runs after failed tests too, so the harness is stopped even when an assertion
        // throws.
        host.stop();
    }

    /** Pumps until the text shows on the top screen (or, with shown false, is gone), at most 10 s. */
    private View waitForText(String text, boolean shown) {
        // The loop stops as soon as the text's presence matches shown, or after 10 s of wall-clock
        // time. The final lookup means the result is null either when shown is false and the text
        // is gone, or when shown is true and the wait timed out.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (host.findText(text) != null) != shown) {
            host.pump(20);
        }
        return host.findText(text);
    }

    @Test
    public void openRobotShowsOnWorkbenchWithItsIconAndOpensItsPageUntilTheConfigClosesIt() throws Exception {
        // The device is authorised before launch, so the login that follows is accepted by this
        // server.
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        // An 8x8 bitmap is compressed once, and the same bytes are both uploaded and later
        // compared with the file the app saved.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The icon is a resource of the workbench (not a web address): it comes over the data link.
        String iconUri = host.server.putResource("robot.png", png.toByteArray());
        // open:true switches the entry on. clientUrl is the page to open and iconUrl is the
        // resource URI that putResource returned.
        host.server.setGlobalConfig("kk_config_robot_config",
                "{\"open\":true,\"clientUrl\":\"" + ROBOT_PAGE + "\",\"iconUrl\":\"" + iconUri + "\"}");
        host.launch().waitFor(LoginActivity.class);
        // The privacy agreement is set directly instead of through its screen, before the first
        // click.
        ConfigManager.getInstance().setPrivacyAgreement(true);
        // R.id.layout_text_size leads to PadIndexServerSettingActivity, and saving there returns
        // to LoginActivity before the credentials are typed.
        host.click(R.id.layout_text_size).waitFor(PadIndexServerSettingActivity.class);
        host.click(R.id.server_save).waitFor(LoginActivity.class);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        assertNotNull(host.waitFor(KKMainActivity.class));

        host.click(R.id.main_workbench);
        // The label's parent is the workbench item, which holds the icon view
        // R.id.workbench_item_icon.
        View robot = (View) waitForText("小助手", true).getParent();
        File icon = new File(RobotModule.getInstance().getRobotIconSavePath(RobotType.KROBOT));
        // The icon arrives asynchronously. The row is looked up again after each pump, so the
        // check follows whichever view currently shows "小助手".
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && ((ImageView) robot.findViewById(R.id.workbench_item_icon)).getDrawable() == null) {
            host.pump(20);
            robot = (View) host.findText("小助手").getParent();
        }
        assertNotNull(((ImageView) robot.findViewById(R.id.workbench_item_icon)).getDrawable());
        // The file at the module's KROBOT save path must match the uploaded PNG byte for byte.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(icon.toPath()));
        // The icon URI is stored in the user config under "KROBOTurl".
        assertEquals(iconUri, ConfigManager.getInstance().getUserConfig("KROBOTurl", ""));

        robot.performClick();
        WasActivity page = host.waitFor(WasActivity.class);
        assertNotNull(page);
        // The WebView is taken as the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ROBOT_PAGE, shadowOf(web).getLastLoadedUrl());

        // The page is closed first so that KKMainActivity is on top when the config changes.
        page.finish();
        host.waitFor(KKMainActivity.class);
        host.server.setGlobalConfig("kk_config_robot_config", "{\"open\":false}");
        // With shown false, waitForText returns null once "小助手" is gone, so a timeout fails this
        // assertion with the label still there.
        assertNull(waitForText("小助手", false));
    }
}
