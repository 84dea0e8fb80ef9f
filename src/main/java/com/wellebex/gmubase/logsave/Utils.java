/*
 * Package-private static helpers for the log saving code: an empty check, names for Log
 * priorities, stack trace text, and printable text for any object, arrays included. The class is
 * final with a private constructor and is never instantiated.
 */
package com.wellebex.gmubase.logsave;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Text helpers for the log saving classes.
 */
final class Utils {

    private Utils() {
    }

    static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** Level name of a android.util.Log priority, e.g. "DEBUG" for Log.DEBUG. */
    static String logLevel(int priority) {
        // Any priority outside Log's six constants, such as 0, gives "UNKNOWN".
        switch (priority) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
            default:
                return "UNKNOWN";
        }
    }

    /** Full stack trace text of a throwable, "" for null. */
    static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        // 与Log.getStackTraceString一致：网络不可用时不打印堆栈
        Throwable t = tr;
        // Walks the whole cause chain, so an UnknownHostException nested as a cause also
        // suppresses the trace.
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints the outer throwable, whose output already includes each "Caused by" section.
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /** Readable text of any object; arrays show their elements. */
    static String toString(Object object) {
        if (object == null) {
            return "null";
        }
        if (!object.getClass().isArray()) {
            return object.toString();
        }
        // Primitive arrays are not Object[], so each type needs its own Arrays.toString overload;
        // int[]{1,2} gives "[1, 2]" instead of a type name and hash.
        if (object instanceof boolean[]) {
            return Arrays.toString((boolean[]) object);
        }
        if (object instanceof byte[]) {
            return Arrays.toString((byte[]) object);
        }
        if (object instanceof char[]) {
            return Arrays.toString((char[]) object);
        }
        if (object instanceof short[]) {
            return Arrays.toString((short[]) object);
        }
        if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        }
        if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        }
        if (object instanceof float[]) {
            return Arrays.toString((float[]) object);
        }
        if (object instanceof double[]) {
            return Arrays.toString((double[]) object);
        }
        // Any other array is an object array; deepToString also expands nested arrays, e.g.
        // {{1},{2}} gives "[[1], [2]]".
        return Arrays.deepToString((Object[]) object);
    }
}
