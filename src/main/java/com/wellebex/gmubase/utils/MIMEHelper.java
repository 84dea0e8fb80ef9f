/*
 * Maps a URL or file path to a MIME type through Android's MimeTypeMap, using the lowercased
 * extension after the query and fragment are cut off. Only one instance exists, created lazily.
 */
package com.wellebex.gmubase.utils;

import android.webkit.MimeTypeMap;

/**
 * MIME type of a URL or path, from its file extension.
 */
public class MIMEHelper {

    private static MIMEHelper instance;

    private MIMEHelper() {
    }

    public static synchronized MIMEHelper getInstance() {
        if (instance == null) {
            instance = new MIMEHelper();
        }
        return instance;
    }

    /** null when the extension is unknown. */
    public String getMimeType(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
