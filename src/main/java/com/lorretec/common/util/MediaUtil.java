package com.lorretec.common.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;

/** Video helpers over MediaMetadataRetriever. */
public class MediaUtil {
    /** Saves the video's first frame as a JPEG beside it (video path + ".jpg"); the cover's path, or null. */
    public static String saveVideoFrame(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileOutputStream out = null;
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            String coverPath = videoPath + ".jpg";
            out = new FileOutputStream(coverPath);
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return coverPath;
        } catch (Exception e) {
            return null;
        } finally {
            IOUtil.closeOutputStream(out);
            try {
                retriever.release();
            } catch (Exception e) {
                // released already
            }
        }
    }

    /** {width, height, duration in ms, mime type} of a media file; null when it can't be read. */
    public static String[] getMediaInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return null;
            }
            return new String[]{retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), duration,
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)};
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released already
            }
        }
    }
}
