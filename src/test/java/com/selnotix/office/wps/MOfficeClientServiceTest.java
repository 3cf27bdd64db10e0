/*
 * Tests what MOfficeClientService returns from onBind for each action WPS binds with, then calls
 * those binders the way WPS would. Each bind builds a fresh service, so the tests share no service
 * state. The authorization binder hands back its string through an out array. The event-listener
 * binder answers action and view rules, streams a file out to WPS on open through a fake
 * OfficeOutputStream, and writes what a fake OfficeInputStream hands back on save. Its status
 * codes are 0 for success and -1 for a missing file or a null stream.
 */
package com.selnotix.office.wps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.wps.moffice.client.ActionType;
import cn.wps.moffice.client.OfficeAuthorization;
import cn.wps.moffice.client.OfficeEventListener;
import cn.wps.moffice.client.OfficeInputStream;
import cn.wps.moffice.client.OfficeOutputStream;
import cn.wps.moffice.client.ViewType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** WPS binds the app's service by action and calls the binders it gets back. */
@RunWith(RobolectricTestRunner.class)
public class MOfficeClientServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The intent carries only the action, and callers cast the result to the interface that action
     * names.
     */
    private static Object bind(String action) {
        ServiceController<MOfficeClientService> controller =
                Robolectric.buildService(MOfficeClientService.class).create();
        return controller.get().onBind(new Intent(action));
    }

    @Test
    public void bindersByActionAnswerAuthorizationAndActionRules() throws Exception {
        OfficeAuthorization authorization = (OfficeAuthorization) bind(OfficeAuthorization.class.getName());
        String[] answer = new String[1];
        // The one-element array is an out parameter that receives the string, and 0 is the success
        // code.
        assertEquals(0, authorization.getAuthorization(answer));
        assertEquals("YOUR_AUTHORIZATION_STRING", answer[0]);

        OfficeEventListener listener = (OfficeEventListener) bind(OfficeEventListener.class.getName());
        assertTrue(listener.isActionAllowed("agent", ActionType.AT_SAVE));
        assertFalse(listener.isActionAllowed("agent", ActionType.AT_CHANGE_COMMENT_USER));
        assertFalse(listener.isViewInVisible("agent", ViewType.VT_FILE_SAVE));
        assertFalse(listener.isViewForbidden("agent", ViewType.VT_FILE_SAVE));
        assertFalse(listener.isValidPackage("cn.wps.moffice_eng", "signature"));
        // An action the service does not recognise gets no binder.
        assertNull(bind("some.other.action"));
    }

    @Test
    public void openFileStreamsIntoWpsAndSaveWritesItBack() throws Exception {
        OfficeEventListener listener = (OfficeEventListener) bind(OfficeEventListener.class.getName());
        // Larger than one 64 KB buffer, so both loops go round more than once.
        byte[] doc = new byte[150 * 1024];
        for (int i = 0; i < doc.length; i++) {
            // The bytes vary, so a copy that is truncated or zero-filled fails the comparison.
            doc[i] = (byte) (i * 31);
        }
        File file = tmp.newFile("report.docx");
        Files.write(file.toPath(), doc);

        final ByteArrayOutputStream wps = new ByteArrayOutputStream();
        final boolean[] closed = new boolean[1];
        // Collects whatever the listener writes and records whether it closed the stream, since
        // the open must both deliver the bytes and close the stream.
        OfficeOutputStream out = new OfficeOutputStream() {
            @Override
            public int write(byte[] buffer, int offset, int length) {
                wps.write(buffer, offset, length);
                return 0;
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        assertEquals(0, listener.onOpenFile(file.getPath(), out));
        assertArrayEquals(doc, wps.toByteArray());
        assertTrue(closed[0]);
        // A path that does not exist gives -1.
        assertEquals(-1, listener.onOpenFile(new File(tmp.getRoot(), "missing.docx").getPath(), out));

        // WPS hands back the edited document in pieces.
        byte[] edited = Arrays.copyOf(doc, doc.length + 10);
        // The edited copy is ten bytes longer (153610 bytes), so the save has to replace the whole
        // file rather than overwrite it in place.
        final ByteArrayInputStream source = new ByteArrayInputStream(edited);
        OfficeInputStream in = new OfficeInputStream() {
            @Override
            public int read(byte[] buffer, int[] readBytes) {
                // At most 40 KB per call. That gives three full reads, then 30730 bytes, then -1
                // at end of data, which ends the listener's loop.
                readBytes[0] = source.read(buffer, 0, 40 * 1024);
                return readBytes[0] < 0 ? -1 : 0;
            }
        };
        assertEquals(0, listener.onSaveFile(in, file.getPath()));
        assertArrayEquals(edited, Files.readAllBytes(file.toPath()));
        // A null stream is refused with -1.
        assertEquals(-1, listener.onSaveFile(null, file.getPath()));
        assertEquals(0, listener.onCloseFile());
    }
}
