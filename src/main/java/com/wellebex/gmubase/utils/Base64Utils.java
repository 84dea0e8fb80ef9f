package com.wellebex.gmubase.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base64 file helpers.
 */
public class Base64Utils {

    /** Decodes the Base64 text and writes the bytes to path; false on bad text or a write error. */
    public static boolean decodeToFile(String path, String base64) {
        if (path == null || base64 == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
