package com.lorretec.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap helpers. */
public class BitmapUtil {

    /**
     * Decodes an image file, sampled down by powers of two until it fits maxW x maxH; null when
     * the file is not a readable image.
     */
    public static Bitmap getScaledBitmap2(String path, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / sample > maxW || options.outHeight / sample > maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the image file in place to fit maxW x maxH, keeping its aspect (a smaller image stays
     * as it is); a .jpg file is written as JPEG, any other as PNG. False when the file is not a
     * readable image or can't be written.
     */
    public static boolean getScaledBitmap(String path, int maxW, int maxH) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        if (bitmap.getWidth() <= maxW && bitmap.getHeight() <= maxH) {
            return true;
        }
        float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        boolean jpeg = path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return scaled.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            IOUtil.closeOutputStream(out);
        }
    }

    /**
     * For the image plugin: the image, turned upright by its EXIF orientation and scaled to fit w x h
     * (keeping its aspect; a smaller image keeps its size); null when the file is not a readable image.
     */
    public static Bitmap getScaledBitmapForPlugin(String path, int w, int h) {
        Bitmap bitmap = getScaledBitmap2(path, w * 2, h * 2);
        if (bitmap == null) {
            return null;
        }
        bitmap = rotateBitmap(bitmap, getRotateDegree(path));
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * For the image plugin, when the page gives no size: the image turned upright, at most the
     * screen's width across (quality is the page's compress quality and does not change the size).
     */
    public static Bitmap getScaledBitmapForPlugin(Context context, String path, int quality) {
        int width = AndroidUtil.getScreenWidth(context);
        return getScaledBitmapForPlugin(path, width, width * 4);
    }

    /** The clockwise turn (0, 90, 180 or 270) the image's EXIF orientation asks for; 0 when none. */
    public static int getRotateDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bitmap turned clockwise by degree; the same bitmap for 0. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
