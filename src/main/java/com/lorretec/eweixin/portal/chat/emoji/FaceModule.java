package com.lorretec.eweixin.portal.chat.emoji;

/** Link helpers for the texts and pages the app shows. */
public class FaceModule {

    /** A link written without a scheme ("www.example.com/a") gets "http://"; others stay as they are. */
    public static String fitWWW(String url) {
        return url.contains("://") ? url : "http://" + url;
    }

    /** As fitWWW; a scheme-relative link ("//host/a.png") gets "http:". */
    public static String fitHttp(String url) {
        return url.startsWith("//") ? "http:" + url : fitWWW(url);
    }
}
