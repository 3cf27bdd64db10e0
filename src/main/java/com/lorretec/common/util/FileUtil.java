package com.lorretec.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Locale;

/** File helpers. */
public class FileUtil {

    /**
     * Deletes a directory with all it holds (or a plain file).
     *
     * @return true when nothing is left at the path
     */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        dir.delete();
        return !dir.exists();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** Tells the media store that the file was added, changed or removed. */
    public static void scanMediaFile(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** A new, empty image file named by the time in the app's Pictures directory; .png or .jpg. */
    public static File createImageFile(Context context, boolean png) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
    }

    /** The media store's content uri of an image file, which is added to the store when not yet in it. */
    public static Uri getImageContentUri(Context context, File file) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + cursor.getInt(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Creates the folders of a path, up to its last separator ("a/b/" and "a/b/c.png" both make a/b). */
    public static void checkAndCreateDirs(String dir) {
        if (dir == null || dir.lastIndexOf('/') <= 0) {
            return;
        }
        File file = new File(dir.substring(0, dir.lastIndexOf('/')));
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static void saveFileContent(String path, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            IOUtil.closeOutputStream(out);
        }
    }

    public static void copyFile(String src, String dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            IOUtil.closeInputStream(in);
            IOUtil.closeOutputStream(out);
        }
    }

    public static long getFileLastModifyTime(String path) {
        return new File(path).lastModified();
    }

    /** The extension of a file name or address, without the dot (query and fragment left out); "" when none. */
    public static String getFileExtFromUrl(String url) {
        String name = url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The extension of a file name, without the dot; "" when none. */
    public static String getFileExtFromFilename(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
    }

    /** The last part of an address or path (query and fragment left out). */
    public static String getFilenameFromUrl(String url) {
        String name = url.replaceAll("[?#].*$", "");
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** The MIME type by the name's extension: image/* (wildcard) for every picture, the any-type wildcard when unknown. */
    public static String getMimeTypeByFilename(String name) {
        String type = URLConnection.guessContentTypeFromName(name == null ? "" : name.toLowerCase(Locale.ROOT));
        if (type == null) {
            return "*/*";
        }
        return type.startsWith("image/") ? "image/*" : type;
    }

    public static boolean exist(String path) {
        return path != null && new File(path).exists();
    }

    public static byte[] readFileContent(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            IOUtil.closeInputStream(in);
        }
    }

    public static void closeInputStream(java.io.InputStream in) {
        IOUtil.closeInputStream(in);
    }

    public static void closeOutputStream(java.io.OutputStream out) {
        IOUtil.closeOutputStream(out);
    }
}
