/*
 * Starts the device camera writing into a file-provider address for a fresh path, and on each
 * result either crops that picture, starts the next capture or answers. The fields current and
 * cropped hold the output paths of the screen waiting to answer, and taken the finished paths. All
 * three are saved and restored so the chain survives the screen being rebuilt while the camera is
 * in front. answer() is the single exit: it stops the timer and finishes once.
 */
package com.lorretec.easymi.was.plugin.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lorretec.common.util.AndroidUtil;
import com.lorretec.common.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The image plugin's camera: takes "size" pictures one after another with the device's camera
 * (each cropped first when "crop" is set), into kktemp/ of the shared storage. It answers result
 * code 0 with "data_path", the pictures' paths, and -1 when the first picture is cancelled. A
 * later cancel, or the end of "limitTime" seconds, answers with the pictures taken so far.
 * Scaling, format and quality ("picWidth", "picHeight", "encodingType", "quality") are left to
 * the plugin.
 */
public class EasyMICameraActivity extends Activity {
    public static final int RESULT_TAKEN = 0;
    public static final int RESULT_CANCEL = -1;
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_CROP = 2;

    private final ArrayList<String> taken = new ArrayList<String>();
    private final Handler handler = new Handler();
    private int size;
    private boolean crop;
    private String current;
    private String cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing, zero or negative "size" counts as one picture.
        size = Math.max(1, getIntent().getIntExtra("size", 1));
        crop = getIntent().getBooleanExtra("crop", false);
        int limitTime = getIntent().getIntExtra("limitTime", -1);
        if (limitTime > 0) {
            // The timer is posted again whenever the screen is rebuilt, so it then runs the full
            // limitTime again, e.g. 30 gives 30000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answer();
                }
            }, limitTime * 1000L);
        }
        // Only a fresh start opens the camera; a rebuilt screen still gets the earlier camera's
        // answer through onActivityResult.
        if (savedInstanceState == null) {
            capture();
        } else {
            taken.addAll(savedInstanceState.getStringArrayList("taken"));
            current = savedInstanceState.getString("current");
            cropped = savedInstanceState.getString("cropped");
        }
    }

    private String newPath() {
        // The count of pictures taken keeps names apart within one millisecond, e.g. the third
        // picture ends in "_2.jpg".
        String path = AndroidUtil.getSdcardRootPath() + "kktemp/" + System.currentTimeMillis() + "_" + taken.size() + ".jpg";
        FileUtil.checkAndCreateDirs(path);
        return path;
    }

    private Uri uriOf(String path) {
        // The authority must match a FileProvider the app declares, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(path));
    }

    private void capture() {
        current = newPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app write the picture through the content address.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(current));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void crop(String path) {
        // The cropped picture gets its own path; the uncropped one stays at current.
        cropped = newPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriOf(path), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(cropped));
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result arriving after answer() has already finished the screen is ignored.
        if (isFinishing()) {
            return;
        }
        // A cancel of either the camera or the crop ends the run, e.g. with size 3 a cancel at the
        // second picture answers with one path.
        if (resultCode != RESULT_OK) {
            answer();
            return;
        }
        // The cropper's own OK result comes back as REQUEST_CROP and is stored below.
        if (requestCode == REQUEST_CAPTURE && crop) {
            crop(current);
            return;
        }
        taken.add(requestCode == REQUEST_CROP ? cropped : current);
        // With size 2 and no crop, the first picture starts a second capture and the second
        // answers.
        if (taken.size() < size) {
            capture();
        } else {
            answer();
        }
    }

    /** Answers with the pictures taken, or as cancelled when there are none. */
    private void answer() {
        if (isFinishing()) {
            return;
        }
        // Drops the pending limitTime timer so it cannot answer a second time.
        handler.removeCallbacksAndMessages(null);
        if (taken.isEmpty()) {
            setResult(RESULT_CANCEL);
        } else {
            setResult(RESULT_TAKEN, new Intent().putStringArrayListExtra("data_path", taken));
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("taken", taken);
        outState.putString("current", current);
        outState.putString("cropped", cropped);
    }

    @Override
    public void onBackPressed() {
        // Back answers like a cancel, with whatever pictures have been taken.
        answer();
    }
}
