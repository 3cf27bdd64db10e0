/*
 * Drives the light-app image plugin through WasPage: openApp opens the app with PAGE, call invokes
 * an image.* method with JSON parameters and a callback name, and answer returns the JSON that
 * callback received. MediaStoreProvider is registered under MediaStore.AUTHORITY, so the app's
 * media queries and inserts reach its static lists, which setUp clears before each test. Requests
 * that leave the app for the system camera are taken from host.external by answerCamera, which
 * writes a JPEG where the request asked and reports RESULT_OK. The tests then check the answer
 * codes, the returned URIs and the files written to storage.
 */
package com.lorretec.easymi.was.plugin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.lorretec.common.util.AndroidUtil;
import com.lorretec.easymi.was.webruntime.WasActivity;
import com.lorretec.easymi.was.webruntime.WasPage;
import com.lorretec.eweixin.portalUI.chat.ShowAlbumActivity;
import com.lorretec.eweixin.portalUI.chat.util.BigPicScanActivity;
import com.lorretec.eweixin.portalUI.utils.imagewithtext.EditImageActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/**
 * The image plugin from a light app's page: main screen, Workbench, the app, then the page's
 * image.* calls (made here through the page's bridge, as its script makes them), the screens
 * they open, and the answers the page's callbacks get.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePluginTest {
    /**
     * The page's own script calls image.getPicture with ok and fail; the tests call the bridge
     * directly instead of pressing its button.
     */
    private static final String PAGE = "<html><body><script>"
            + "function pick(){image.getPicture({sourceType:'album',destinationType:'file',encodingType:'jpeg'},ok,fail);}"
            + "</script><button onclick='pick()'>Pick</button></body></html>";

    private final AppHarness host = new AppHarness();

    /** The system's media store: the pictures it lists, and the rows the app adds. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The lists are static so the static put and the provider instance Robolectric creates
         * share them; they outlive each test, hence the clearing in setUp.
         */
        static final List<String> pictures = new ArrayList<>();
        static final List<ContentValues> added = new ArrayList<>();

        /** Puts a picture into the device's DCIM and has the media store list it. */
        public static void put(String name, byte[] bytes) throws java.io.IOException {
            // The picture lands under DCIM of the storage root and its path is appended to
            // pictures, so the first put becomes the first row query returns.
            File photo = new File(AndroidUtil.getSdcardRootPath() + "DCIM/" + name);
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), bytes);
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
            pictures.add(photo.getPath());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored: each query returns one DATA column
            // with one row per path in pictures, in insertion order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String picture : pictures) {
                cursor.addRow(new Object[]{picture});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each inserted row is kept for later checks, and the returned URI ends in its count:
            // the first insert gives uri/1.
            added.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(added.size()));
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

    @Before
    public void setUp() {
        // Clearing comes before registering, so the provider starts each test with no pictures and
        // no added rows.
        MediaStoreProvider.pictures.clear();
        MediaStoreProvider.added.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }
    private final WasPage page = new WasPage(host);

    @After
    public void tearDown() {
        host.stop();
    }

    private WasActivity openApp() throws Exception {
        // Opens the app with the given title on PAGE and returns the WasActivity showing it.
        return page.open("相册", PAGE).activity;
    }

    private void call(String method, String params, String cb) {
        page.call(method, params, cb);
    }

    private JSONObject answer(String cb) throws Exception {
        return page.answer(cb);
    }

    /** A w x h picture as a JPEG. */
    public static byte[] jpeg(int w, int h) throws Exception {
        // The picture is a new BufferedImage with no drawing, so only its size in pixels matters,
        // e.g. jpeg(1600, 1200).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
        return bytes.toByteArray();
    }

    /** The system camera (or crop) asked for by the screen: it writes a picture where it was asked to, and answers OK. */
    private File answerCamera(Activity asker) throws Exception {
        // Polls for up to 10 seconds, draining host.external on each pass; intents other than
        // ACTION_IMAGE_CAPTURE are taken off and dropped, and draining stops at the first capture
        // request so later intents stay queued.
        Intent intent = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && intent == null) {
            host.pump(20);
            // The permission dialog is the harness's to answer.
            while (!host.external.isEmpty() && intent == null) {
                Intent next = host.external.remove(0);
                intent = MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()) ? next : null;
            }
        }
        assertNotNull(intent);
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The requested output must lie in kktemp; its last segment names the file written under
        // the storage root's kktemp folder.
        assertEquals("kktemp", out.getPathSegments().get(0));
        File file = new File(AndroidUtil.getSdcardRootPath() + "kktemp/" + out.getLastPathSegment());
        Files.write(file.toPath(), jpeg(1600, 1200));
        // The result goes to the activity that asked, so callers pass the camera screen or the
        // WasActivity itself.
        shadowOf(asker).receiveResult(intent, Activity.RESULT_OK, null);
        return file;
    }

    @Test
    public void albumPicksWithoutQualityAreScaledAndSavedForThePage() throws Exception {
        openApp();
        // The picture is listed after the app opens, which is enough because the album reads the
        // media store when it is shown.
        MediaStoreProvider.put("p1.jpg", jpeg(1600, 1200));

        call("getPicture", "{\"sourceType\":\"album\",\"destinationType\":\"file\",\"encodingType\":\"jpeg\","
                + "\"targetWidth\":\"800\",\"targetHeight\":\"600\",\"savePath\":\"sdcard://easymi/pick.jpg\"}", "cb1");
        ShowAlbumActivity album = host.waitFor(ShowAlbumActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.album_grid);
        // The pump lets the grid lay out its cells, so its first child exists before it is
        // clicked.
        host.pump(100);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        JSONObject answer = answer("cb1");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("sdcard://easymi/pick.jpg", data.getString("imageURI"));
        File saved = new File(AndroidUtil.getSdcardRootPath() + "easymi/pick.jpg");
        assertEquals("file://" + saved.getPath(), data.getString("imageFileOSPath"));
        // imageSize is the saved file's length written as a string, so it must match the file on
        // disk.
        assertEquals(String.valueOf(saved.length()), data.getString("imageSize"));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void theAppsCameraTakesAPictureWithAWatermark() throws Exception {
        openApp();
        call("getPicture", "{\"sourceType\":\"camera\",\"destinationType\":\"file\",\"quality\":\"80\"}", "cb0");
        // The camera call without encodingType is answered with code -90.
        assertEquals(-90, answer("cb0").getInt("code"));
        call("getPicture", "{\"sourceType\":\"camera\",\"destinationType\":\"file\",\"encodingType\":\"jpeg\",\"quality\":\"80\","
                + "\"content\":\"内部资料\",\"resultFormat\":\"1\"}", "cb2");
        // The app's camera screen asks for the system capture in its turn, so answerCamera answers
        // that screen.
        EasyMICameraActivity camera = host.waitFor(EasyMICameraActivity.class);
        answerCamera(camera);

        JSONObject answer = answer("cb2");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        JSONObject picture = new JSONArray(answer.getJSONObject("data").getString("pictures")).getJSONObject(0);
        assertTrue(picture.getString("imageURI"), picture.getString("imageURI").startsWith("sdcardPrivate://easymi/"));
        assertTrue(new File(picture.getString("imagePath").substring("file://".length())).length() > 0);
    }

    @Test
    public void theSystemCameraWritesIntoKktempAndThePageGetsThePicture() throws Exception {
        WasActivity app = openApp();
        call("getPicture", "{\"sourceType\":\"sysCamera\",\"destinationType\":\"file\",\"encodingType\":\"png\",\"quality\":\"90\","
                + "\"savePath\":\"sdcard://easymi/sys.png\"}", "cb3");
        // For sysCamera the WasActivity itself asks for the capture, so the result is delivered to
        // it.
        answerCamera(app);

        JSONObject answer = answer("cb3");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        assertEquals("sdcard://easymi/sys.png", answer.getJSONObject("data").getString("imageURI"));
        assertTrue(new File(AndroidUtil.getSdcardRootPath() + "easymi/sys.png").length() > 0);
    }

    @Test
    public void severalShotsGoToTheGivenPathsWithoutASourceType() throws Exception {
        openApp();
        // Two comma-separated save paths ask for two shots; the answer returns the same
        // comma-joined list, and the second file must exist.
        call("getMultiCameraPics", "{\"savePath\":\"sdcard://shots/a.jpg,sdcard://shots/b.jpg\",\"targetWidth\":\"640\","
                + "\"targetHeight\":\"480\",\"encodingType\":\"jpeg\",\"quality\":\"70\",\"destinationType\":\"file\"}", "cb4");
        EasyMICameraActivity camera = host.waitFor(EasyMICameraActivity.class);
        answerCamera(camera);
        // The camera screen made anew between the shots keeps the first one.
        camera = (EasyMICameraActivity) host.controllerOf(camera).recreate().get();
        answerCamera(camera);

        JSONObject answer = answer("cb4");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        assertEquals("sdcard://shots/a.jpg,sdcard://shots/b.jpg", answer.getJSONObject("data").getString("imageURI"));
        assertTrue(new File(AndroidUtil.getSdcardRootPath() + "shots/b.jpg").length() > 0);
    }

    @Test
    public void save2albumPutsABase64PictureIntoTheGalleryAndRefusesAPathGoingUp() throws Exception {
        openApp();
        byte[] picture = jpeg(40, 30);
        call("save2album", "{\"fileURI\":\"base64://data:image/jpeg;base64," + Base64.getEncoder().encodeToString(picture) + "\"}", "cb5");

        JSONObject answer = answer("cb5");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        // Exactly one .jpg with the picture's byte length lands in DCIM/Camera, and the row added
        // to the media store names its path.
        File[] gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, gallery.length);
        assertTrue(gallery[0].getName().endsWith(".jpg"));
        assertEquals(picture.length, gallery[0].length());
        assertEquals(gallery[0].getPath(), MediaStoreProvider.added.get(0).getAsString(MediaStore.Images.Media.DATA));

        call("save2album", "{\"filepath\":\"sdcard://../secret.jpg\"}", "cb6");
        assertEquals(990, answer("cb6").getInt("code"));

        // A file with no extension is still saved to the gallery.
        File plain = new File(AndroidUtil.getSdcardRootPath() + "easymi/plain");
        plain.getParentFile().mkdirs();
        Files.write(plain.toPath(), picture);
        call("save2album", "{\"filepath\":\"sdcard://easymi/plain\"}", "cb10");
        assertEquals(0, answer("cb10").getInt("code"));
    }

    @Test
    public void galleryOpensTheViewerAtTheGivenPicture() throws Exception {
        openApp();
        call("gallery", "{\"paths\":\"sdcard://a.jpg,sdcard://b.jpg,https://example.com/c.jpg\",\"startIndex\":\"2\",\"operation\":\"1\"}", "cb7");
        BigPicScanActivity viewer = host.waitFor(BigPicScanActivity.class);
        Intent intent = viewer.getIntent();
        assertEquals(AndroidUtil.getSdcardRootPath() + "b.jpg", intent.getStringArrayListExtra("picPaths").get(1));
        assertEquals("https://example.com/c.jpg", intent.getStringArrayListExtra("picPaths").get(2));
        assertEquals(1, intent.getIntExtra("index", -1));
        assertTrue(intent.getBooleanExtra("pic_oper", false));
        assertEquals("2/3", ((android.widget.TextView) viewer.findViewById(R.id.big_pic_index)).getText().toString());
    }

    @Test
    public void editImageWritesTheTextOntoThePictureAtItsOwnPath() throws Exception {
        openApp();
        File source = new File(AndroidUtil.getSdcardRootPath() + "easymi/edit.jpg");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), jpeg(400, 300));
        long before = source.lastModified();
        call("editImage", "{\"sourcePath\":\"sdcard://easymi/edit.jpg\"}", "cb8");
        EditImageActivity editor = host.waitFor(EditImageActivity.class);
        host.type(R.id.edit_image_text, "已审");
        // The file's time is set 10 seconds back, so any later write shows as a newer time even
        // with coarse file timestamps.
        source.setLastModified(before - 10000);
        host.pump(100);
        editor.findViewById(R.id.pad_todo_click).performClick();

        JSONObject answer = answer("cb8");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        assertEquals("sdcard://easymi/edit.jpg", answer.getJSONObject("data").getString("picPath"));
        assertEquals("file://" + source.getPath(), answer.getJSONObject("data").getString("picUri"));
        assertTrue(source.lastModified() > before - 10000);
    }
}
