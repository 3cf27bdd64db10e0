package com.lorretec.eweixin.portal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** Picture helpers of the chat (on top of common.util.BitmapUtil). */
public class BitmapUtil {

    /** The image file's format as an extension ("jpg", "png", "gif", "webp", "bmp"), read from its content; "jpg" when unknown. */
    public static String getBitmapFileExt(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String mime = options.outMimeType;
        if (mime == null || mime.indexOf('/') < 0 || mime.endsWith("/jpeg")) {
            return "jpg";
        }
        return mime.substring(mime.indexOf('/') + 1).replace("x-ms-", "");
    }

    /** The image scaled to fit maxW x maxH (keeping its aspect; a smaller one keeps its size), as JPEG bytes; null when not an image. */
    public static byte[] getScaledBitmap(String path, int maxW, int maxH) {
        Bitmap bitmap = com.lorretec.common.util.BitmapUtil.getScaledBitmap2(path, maxW * 2, maxH * 2);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** The bitmap turned clockwise by degrees. */
    public static Bitmap fixBitmapRotate(Bitmap bitmap, int degrees) {
        return com.lorretec.common.util.BitmapUtil.rotateBitmap(bitmap, degrees);
    }
}
