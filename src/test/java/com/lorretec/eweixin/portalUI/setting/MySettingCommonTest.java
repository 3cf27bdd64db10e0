/*
 * Robolectric tests of the general settings screen: one picks the large text size and checks that
 * the screen, resumed as the same instance, applies it to its text and row heights; the other sets
 * two server-wide config flags before opening and checks the rows and switch they reveal. Both
 * reach the screen through SettingsRoute, and tearDown stops the harness.
 */
package com.lorretec.eweixin.portalUI.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lorretec.easymi.engine.modal.user.UserConfigManager;
import com.lorretec.easymi.portal.setting.SettingModule;
import com.lorretec.eweixin.portalUI.featurePlugin.FeaturePluginListActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySettingCommonTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void largeTextSizeResizesTheGeneralSettings() {
        host.startServer();
        MySettingCommon general = SettingsRoute.openGeneral(host);
        String texts = host.texts();
        assertTrue(texts, texts.contains("多语言") && texts.contains("字体大小") && texts.contains("系统权限管理") && texts.contains("清理空间"));
        // Without the admin flags set in the second test, the function row and the auto-screen
        // switch stay out.
        assertFalse(texts, texts.contains("功能设置") || texts.contains("自动熄屏"));

        // imageview_success opens TextSizeActivity; text_size_large stores font style 1, and
        // symbol_row_one_7 goes back.
        host.click(R.id.imageview_success);
        assertNotNull(host.waitFor(TextSizeActivity.class));
        host.click(R.id.text_size_large);
        assertEquals(1, SettingModule.getInstance().getFontStyle());
        host.click(R.id.symbol_row_one_7);

        // The same MySettingCommon instance comes back, so the new size has to be applied when it
        // resumes, not only when it is created.
        assertEquals(general, host.waitFor(MySettingCommon.class));
        // Large text is 20 sp and large rows 47 dp, both converted with the screen's metrics;
        // layout heights are whole pixels, so 47 dp at a density of 1.5 is 70.5 and rounds to 71.
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, general.getResources().getDisplayMetrics());
        assertEquals(large, ((TextView) host.find(R.id.rootLayout)).getTextSize(), 0.01f);
        float rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, general.getResources().getDisplayMetrics());
        assertEquals(Math.round(rowHeight), host.find(R.id.ll_amount_layout).getLayoutParams().height);
    }

    @Test
    public void adminSwitchesShowTheFunctionRowAndTheAutoScreenSwitch() {
        host.startServer();
        // Both flags are set to "1" before the screen opens.
        host.server.setGlobalConfig("kk_config_email_enable", "1");
        host.server.setGlobalConfig("kk_config_mobile_app_auto_screen_support", "1");
        SettingsRoute.openGeneral(host);
        // mCancleBtn shows only with these flags set, as the first test's missing rows show.
        assertTrue(host.find(R.id.mCancleBtn).isShown());

        View autoScreen = host.find(R.id.main_myslipswitch_pull_note);
        // Each click on the auto-screen switch flips UserConfigManager's stored value.
        autoScreen.performClick();
        assertTrue(UserConfigManager.getInstance().getAutoScreen());
        autoScreen.performClick();
        assertFalse(UserConfigManager.getInstance().getAutoScreen());

        // et_peak_message opens FeaturePluginListActivity, which lists mail with the email flag
        // on.
        host.click(R.id.et_peak_message);
        assertNotNull(host.waitFor(FeaturePluginListActivity.class));
        assertTrue(host.texts(), host.texts().contains("邮件"));
    }
}
