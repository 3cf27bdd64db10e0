/*
 * Robolectric tests of the profile screen: the first checks the server's profile fields, edits the
 * signature and sex through their screens and checks both the display and the server record; the
 * second runs the avatar path through camera capture, crop, upload, local icon files, a broadcast
 * and the shown image. Camera and crop run outside the app, so the test finds their intents among
 * those sent out, writes the images they would produce and feeds the results back in order.
 * openProfile waits for the server's signature before any check.
 */
package com.lorretec.eweixin.portalUI.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorretec.easymi.Constants;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import KK.EUserSex;
import KK.PersonData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives real bitmap encoding, decoding and pixels, which the image checks
 * need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonDetailActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** zhangsan logs in on the phone, then taps Me and My profile; waits until the server's profile shows. */
    private PersonDetailActivity openProfile() {
        host.startServer();
        SettingsRoute.login(host);
        host.click(R.id.main_me).click(R.id.main_me_profile);
        PersonDetailActivity profile = host.waitFor(PersonDetailActivity.class);
        // Polls up to 10 s for the signature Ship it, which shows once the server's profile has
        // arrived.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !host.texts().contains("Ship it")) {
            host.pump(20);
        }
        return profile;
    }

    @Test
    public void profileShowsTheServersFieldsAndAnEditShowsOnReturn() {
        openProfile();
        String texts = host.texts();
        // Each value is expected verbatim from the server's record for user 1001.
        for (String field : new String[]{"个人资料", "Ship it", "Zhang San", "男", "13800000001", "13900000002", "6601",
                "010-88880001", "zhangsan@example.com", "工号", "E1001", "Head Office-Research-Mobile Team",
                "Engineer(Android)", "Beijing"}) {
            assertTrue(field + " in " + texts, texts.contains(field));
        }

        // sign_line opens the signature editor; saving returns to the profile, and the pump lets
        // it refresh.
        host.click(R.id.sign_line);
        assertNotNull(host.waitFor(PersonEditActivity.class));
        host.type(R.id.profile_edit_text, "Working from home").click(R.id.profile_edit_save);
        assertNotNull(host.waitFor(PersonDetailActivity.class));
        host.pump(300);
        assertTrue(host.texts(), host.texts().contains("Working from home"));

        // sex_line opens SetSexActvity, and choosing female returns to the profile at once.
        host.click(R.id.sex_line);
        assertNotNull(host.waitFor(SetSexActvity.class));
        host.click(R.id.sex_female_line);
        assertNotNull(host.waitFor(PersonDetailActivity.class));
        host.pump(300);
        assertTrue(host.texts(), host.texts().contains("女"));

        // Both edits reached the server, not only the screen.
        PersonData saved = host.server.contacts().person(1001);
        assertEquals("Working from home", saved.signature);
        assertEquals(EUserSex.Female, saved.sex);
    }

    @Test
    public void newAvatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        PersonDetailActivity profile = openProfile();
        // A one-element array lets the anonymous receiver count broadcasts.
        final int[] iconChanges = new int[1];
        // Counts icon-change broadcasts; registered with Constants.KK_BC_SECURE as permission, it
        // hears only senders holding it.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                iconChanges[0]++;
            }
        }, new IntentFilter("EWeixin.KK.eweixin.contactorIconChange"), Constants.KK_BC_SECURE, null);

        // hint opens the avatar options, and 拍照 starts the camera.
        host.click(R.id.hint);
        host.findText("拍照").performClick();
        host.pump(100);
        // The capture intent names a content URI for the photo; the test writes a 1600 × 1200 red
        // PNG there, as a camera would.
        Intent camera = external(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        try (OutputStream out = host.app.getContentResolver().openOutputStream(photo)) {
            image(1600, 1200, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the capture result makes the screen send a crop request for the same URI,
        // square since aspectX is 1.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        host.pump(100);

        Intent crop = external("com.android.camera.action.CROP");
        assertEquals(photo, crop.getData());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        // The test writes a 1200 × 1200 blue PNG to the crop's output path, so later checks can
        // tell it from the red photo.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (OutputStream out = new FileOutputStream(cropped)) {
            image(1200, 1200, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // Polls up to 10 s until a toast shows after the upload.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && ShadowToast.getTextOfLatestToast() == null) {
            host.pump(20);
        }

        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // The server record gets an icon URL, and two local files appear from the blue crop: a 100
        // px wide icon and a source scaled from 1200 to 1000 px wide.
        String url = host.server.contacts().person(1001).iconUrl;
        assertFalse(url.isEmpty());
        Bitmap small = BitmapFactory.decodeFile(Constants.ROOTDIR + "icon/1001.png");
        assertEquals(100, small.getWidth());
        assertEquals(Color.BLUE, small.getPixel(50, 50));
        Bitmap source = BitmapFactory.decodeFile(Constants.ROOTDIR + "icon/1001_src.png");
        assertEquals(1000, source.getWidth());
        // The icon-change broadcast went out at least once, and the profile's image view shows the
        // blue picture.
        assertTrue(iconChanges[0] > 0);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                host.find(com.jrmf360.rplib.R.id.user_domain_back_name)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(50, 50));
    }

    private Intent external(String action) {
        // Searches from the newest sent intent back, so the latest one with the action wins;
        // finding none fails the test with the whole list.
        for (int i = host.external.size() - 1; i >= 0; i--) {
            if (action.equals(host.external.get(i).getAction())) {
                return host.external.get(i);
            }
        }
        throw new AssertionError("no " + action + " intent in " + host.external);
    }

    private static Bitmap image(int w, int h, int color) {
        // A solid bitmap of one colour, so any pixel checked shows which image ended up where.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
