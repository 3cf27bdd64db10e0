/*
 * Loads the source picture through BitmapUtil, scaled within 2048 by 2048, and shows it. On the
 * save icon, it draws the typed text in red near the bottom left of a mutable copy, then
 * compresses that copy to the target path. The result code and extras tell the caller whether the
 * save worked, failed, or was abandoned. A picture that fails to load ends the activity in
 * childOnCreate, before the text field is looked up.
 */
package com.lorretec.eweixin.portalUI.utils.imagewithtext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorretec.common.util.BitmapUtil;
import com.lorretec.common.util.FileUtil;
import com.lorretec.common.util.IOUtil;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.selnotix.kkplus.R;

import java.io.FileOutputStream;

/**
 * The picture editor: writes a text on the picture "sourPath" and saves it to "targetPath"
 * (PNG for a .png name, JPEG otherwise), answering RESULT_OK with "save_file_path". A source that
 * can't be read answers RESULT_CANCELED with "isError"; back answers RESULT_CANCELED.
 */
public class EditImageActivity extends TitleManageActivity {
    private Bitmap picture;
    private String targetPath;
    private EditText text;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.activity_edit_image);
        setTitleName(getString(R.string.image_edit_title));
        setPlusIconText(getString(R.string.image_edit_save));
        targetPath = getIntent().getStringExtra("targetPath");
        // A null result here (an unreadable source) finishes the activity, so onClickPlusIcon only
        // runs with a loaded picture.
        picture = BitmapUtil.getScaledBitmapForPlugin(getIntent().getStringExtra("sourPath"), 2048, 2048);
        if (picture == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("isError", true));
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.edit_image_picture)).setImageBitmap(picture);
        text = (EditText) findViewById(R.id.edit_image_text);
    }

    @Override
    protected void onClickPlusIcon() {
        // A mutable copy is needed because Canvas draws only on mutable bitmaps. The copy also
        // leaves the shown picture untouched.
        Bitmap edited = picture.copy(Bitmap.Config.ARGB_8888, true);
        String words = text.getText().toString();
        if (words.length() > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            // The text size is a sixteenth of the width, but at least 12. For a 1600-pixel-wide
            // picture it is 100, with the baseline at x 50 and at 50 above the bottom edge.
            paint.setTextSize(Math.max(12, edited.getWidth() / 16f));
            new Canvas(edited).drawText(words, paint.getTextSize() / 2, edited.getHeight() - paint.getTextSize() / 2, paint);
        }
        FileUtil.checkAndCreateDirs(targetPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);
            // Quality 90 matters only for JPEG. The extension check ignores case, so ".PNG" also
            // saves as PNG.
            edited.compress(targetPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            setResult(RESULT_CANCELED, new Intent().putExtra("isError", true));
            finish();
            return;
        } finally {
            IOUtil.closeOutputStream(out);
        }
        setResult(RESULT_OK, new Intent().putExtra("save_file_path", targetPath));
        finish();
    }

    @Override
    protected void onClickBack() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
