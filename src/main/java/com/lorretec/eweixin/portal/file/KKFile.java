package com.lorretec.eweixin.portal.file;

import com.selnotix.kkplus.R;

import java.io.Serializable;
import java.util.Locale;

/** A file the user has met: received in a chat, sent, or kept locally. */
public class KKFile implements Serializable {
    /** Where the file came from; fromValue is the person's or app's id. */
    public enum FROM_TYPE { PERSON, GROUP, APP, LOCAL }
    public enum ACTION_TYPE { SEND, RECEIVER }
    public enum SORT_TYPE { TIME, NAME, SIZE }
    /** The kind of a file, by its extension. */
    public enum MIME_TYPE { ALL, WORD, EXCEL, PPT, PDF, TXT, PICTURE, VIDEO, AUDIO, ZIP, OTHER }
    /** The screen a file was opened from. */
    public enum FROM_ACTIVITY_TYPE { CHAT, FILE_MANAGER }

    public String localId;
    public String name;
    /** The server uri. */
    public String url;
    /** The local path. */
    public String path;
    public long size;
    /** A MIME_TYPE name (see getMineTypeFromName). */
    public String mimeType;
    /** Milliseconds. */
    public long createTime;
    public ACTION_TYPE actionType;
    public FROM_TYPE formType;
    public long fromValue;
    public FROM_ACTIVITY_TYPE from_activity_type;

    /** The MIME_TYPE name of a file name's kind. */
    public static String getMineTypeFromName(String name) {
        String ext = name == null || name.lastIndexOf('.') < 0 ? ""
                : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        MIME_TYPE t = MIME_TYPE.OTHER;
        if (ext.matches("docx?|wps|rtf")) t = MIME_TYPE.WORD;
        else if (ext.matches("xlsx?|et|csv")) t = MIME_TYPE.EXCEL;
        else if (ext.matches("pptx?|dps")) t = MIME_TYPE.PPT;
        else if (ext.equals("pdf")) t = MIME_TYPE.PDF;
        else if (ext.matches("txt|log")) t = MIME_TYPE.TXT;
        else if (ext.matches("jpe?g|png|gif|bmp|webp")) t = MIME_TYPE.PICTURE;
        else if (ext.matches("mp4|3gp|avi|mov|mkv|wmv")) t = MIME_TYPE.VIDEO;
        else if (ext.matches("mp3|amr|wav|aac|m4a")) t = MIME_TYPE.AUDIO;
        else if (ext.matches("zip|rar|7z|tar|gz")) t = MIME_TYPE.ZIP;
        return t.name();
    }

    /** The icon of a kind of file. */
    public static int getMineTypeIconRes(MIME_TYPE type) {
        if (type == null) return R.drawable.m07_file_icon_other;
        switch (type) {
            case WORD: case TXT: return R.drawable.m07_file_icon_doc;
            case EXCEL: return R.drawable.m07_file_icon_sheet;
            case PPT: return R.drawable.m07_file_icon_ppt;
            case PDF: return R.drawable.m07_file_icon_pdf;
            case PICTURE: case VIDEO: case AUDIO: return R.drawable.m07_file_icon_media;
            default: return R.drawable.m07_file_icon_other;
        }
    }

    @Override
    public String toString() {
        return "KKFile[" + name + " " + size + " url=" + url + " path=" + path + " " + formType + ":" + fromValue + "]";
    }
}
