/*
 * Process-wide singleton that appends text to a log file chosen by the current day and hour.
 * getInstance and logContent are both synchronized, so two writes never interleave within a file.
 * Each call opens the file, appends and closes it, and no stream is kept between calls.
 */
package com.wellebex.gmubase.logsave;

import com.wellebex.gmubase.utils.GmuUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends buffered log text to the hourly log file <sandbox>/logs/file/yyyy-MM-dd/HH.log, the
 * layout AppLogManager collects from.
 */
public class DiskLogAdapter {

    private static DiskLogAdapter instance;

    private DiskLogAdapter() {
    }

    public static synchronized DiskLogAdapter getInstance() {
        if (instance == null) {
            instance = new DiskLogAdapter();
        }
        return instance;
    }

    public synchronized void logContent(String content) {
        // Null or empty text writes nothing and creates no folder.
        if (Utils.isEmpty(content)) {
            return;
        }
        // One Date feeds both formats, so a call at midnight can't pair one day's folder with the
        // next day's hour.
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String hour = new SimpleDateFormat("HH", Locale.US).format(now);
        File dir = new File(GmuUtils.getSandBoxPathNoSlash() + File.separator + "logs"
                + File.separator + "file" + File.separator + day);
        // If the folder can't be created, the text is dropped without any error.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        OutputStream os = null;
        try {
            // true opens in append mode, so all calls within the same hour add to one file.
            os = new FileOutputStream(new File(dir, hour + ".log"), true);
            // Text is written as given with no newline added, so callers add their own separators.
            os.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
