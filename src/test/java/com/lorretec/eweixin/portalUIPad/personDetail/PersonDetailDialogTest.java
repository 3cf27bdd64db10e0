/*
 * Tests the pad profile. openProfile, which other tests also use, logs in, waits until the
 * directory has loaded person 1001, and opens the profile. One test checks the server's fields,
 * edits the e-mail, and checks the toast, the shown text and what the server stored. The other
 * test supplies a one-picture album through a media store provider, picks that picture, and
 * answers the crop intent with a written image. It then checks the upload, the kept icon and the
 * shown avatar.
 */
package com.lorretec.eweixin.portalUIPad.personDetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorretec.easymi.Constants;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine.PadMe;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import KK.PersonData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** PD#17 and PD#18: my profile on the pad, a field edited, and a new avatar from the album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonDetailDialogTest {
    private final AppHarness host = new AppHarness();

    /** The system's media store, listing one picture. */
    public static class Pictures extends ContentProvider {
        /**
         * This must be set before the provider is registered. Every query answers one row with
         * this path in the DATA column, whatever the URI, projection or selection.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert, delete and update report no row touched.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** zhangsan on the pad: main, Me, then (once the directory synced) a tap on the person pane opens the profile. */
    public static void openProfile(AppHarness host) {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        PadMe.open(host);
        // The wait lasts up to 10 s, and a null signature means person 1001 has not synced yet. If
        // the time runs out, the tap still happens and the test fails on what it finds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && ContactModule.getInstance().getPerson(1001).signature == null) {
            host.pump(20);
        }
        PadMe.tap(host, R.id.pad_person_line);
    }

    @Test
    public void profileShowsTheServersFieldsAndAnEditedFieldOnReturn() {
        openProfile(host);
        String texts = host.texts();
        // Both phone numbers must appear joined by a comma, which is how the profile shows a list
        // of phones.
        for (String field : new String[]{"个人资料", "Zhang San", "男", "Ship it", "Engineer", "Mobile Team",
                "13800000001,13900000002", "6601", "010-88880001", "zhangsan@example.com"}) {
            assertTrue(field + " in " + texts, texts.contains(field));
        }

        PadMe.tap(host, R.id.alert_hit_msg);
        EditText email = (EditText) PadMe.find(host, R.id.album_size);
        assertEquals("zhangsan@example.com", email.getText().toString());
        assertTrue("only the e-mail row", PadMe.find(host, R.id.chat_setting) == null);
        email.setText("zs@example.org");
        PadMe.tap(host, R.id.pop_dialog_right);
        // Saving finishes later, so waitForToast pumps until a toast shows.
        waitForToast();

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts(), PadMe.find(host, R.id.paint_max).isShown());
        assertTrue(host.texts(), host.texts().contains("zs@example.org"));
        // Reads the server's record directly, to check that the save reached it and that the
        // phones were left as they were.
        PersonData saved = host.server.contacts().person(1001);
        assertEquals("zs@example.org", saved.email);
        assertArrayEquals(new String[]{"13800000001", "13900000002"}, saved.phones);
    }

    @Test
    public void newAvatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
        File photo = new File(host.app.getFilesDir(), "beach.png");
        write(photo, 800, 600, Color.RED);
        Pictures.picture = photo.getPath();
        // Registering under MediaStore.AUTHORITY sends the app's media store queries to Pictures.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        openProfile(host);

        PadMe.tap(host, R.id.btnBack2);
        GridView grid = (GridView) PadMe.find(host, R.id.pad_album_grid);
        // performItemClick at position 0 acts as a tap on the album's first cell. The cell view
        // comes from the adapter because the grid may not have laid out any children yet.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        host.pump(200);

        // The crop request has no component, so the harness put it in host.external; its data URI
        // points at the picked file.
        Intent crop = external("com.android.camera.action.CROP");
        // A red pixel shows that the crop input is the album picture.
        assertEquals(Color.RED, BitmapFactory.decodeFile(crop.getData().getPath()).getPixel(10, 10));
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        // This plays the crop app: it writes a 1200x1200 blue image where the app asked for
        // output, then gives RESULT_OK back to the top screen.
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1200, 1200, Color.BLUE);
        shadowOf(host.top()).receiveResult(crop, Activity.RESULT_OK, null);
        waitForToast();

        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        assertFalse(host.server.contacts().person(1001).iconUrl.isEmpty());
        // The kept icon is 100 px wide although the crop wrote 1200 px, so the app scaled it. The
        // centre pixel at 50,50 must still be blue.
        Bitmap kept = BitmapFactory.decodeFile(Constants.ROOTDIR + "icon/1001.png");
        assertEquals(100, kept.getWidth());
        assertEquals(Color.BLUE, kept.getPixel(50, 50));
        Bitmap shown = ((BitmapDrawable) ((ImageView) PadMe.find(host, R.id.user_domain_back_name)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(50, 50));
    }

    /**
     * Pumps in 20 ms steps for up to 10 s until any toast has shown. On a timeout it returns
     * quietly and leaves the failure to the assertion that follows.
     */
    private void waitForToast() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && ShadowToast.getTextOfLatestToast() == null) {
            host.pump(20);
        }
    }

    /**
     * Searches newest first, so the latest intent with that action wins. If none matches, it
     * throws an error that lists all the intents.
     */
    private Intent external(String action) {
        for (int i = host.external.size() - 1; i >= 0; i--) {
            if (action.equals(host.external.get(i).getAction())) {
                return host.external.get(i);
            }
        }
        throw new AssertionError("no " + action + " intent in " + host.external);
    }

    /**
     * Writes a solid-colour PNG at quality 100, and try-with-resources closes the stream even when
     * compress throws.
     */
    private static void write(File file, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
