package com.selnotix.office.almetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening a document through iAppOffice: the licence is refused, so the open fails. */
@RunWith(RobolectricTestRunner.class)
public class AlmeTixOfficeManagerTest {

    @Test
    public void openingADocumentEndsInFailWhenTheLicenceIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This is final so the anonymous listeners can add to it, and its order is what the last
        // assertion compares.
        final List<String> events = new ArrayList<String>();
        AlmeTixOfficeManager manager = new AlmeTixOfficeManager(activity);
        manager.setCopyRight("copyright");
        manager.setSerialNumber("serial");
        assertTrue(manager.checkCopyRight() < 0);
        manager.init(new AlmeTixOfficeManager.OnRegisterResultListener() {
            @Override
            public void registerSuccess() {
                events.add("registerSuccess");
            }

            @Override
            public void registerFail() {
                events.add("registerFail");
            }
        });
        // Robolectric's package manager has no WPS installed, so the open cannot go through WPS.
        assertFalse(manager.isWPSInstalled());

        manager.setMenuHidden(new ArrayList<String>(Arrays.asList("AT_PRINT", "AT_SHARE")));
        manager.setReadOnly(true);
        manager.setUserName("zhangsan");
        manager.setFileName("/sdcard/kktemp/report.docx");
        manager.setFileType("docx");
        manager.setOnOpenResultListener(new AlmeTixOfficeManager.OnOpenResultListener() {
            @Override
            public void openSuccess() {
                events.add("openSuccess");
            }

            @Override
            public void openFail() {
                events.add("openFail");
            }
        });
        // The open options above are set before this call, and the open listener must be in place
        // before it so that openFail is recorded.
        manager.appOpen(false);
        manager.unInit();

        // Exactly two events, in this order, so neither success callback fired and the
        // registration failure came before the open failure.
        assertEquals(Arrays.asList("registerFail", "openFail"), events);
    }
}
