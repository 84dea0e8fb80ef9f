/*
 * Static entry point for app logging: each v/d/i/w/e overload forwards to one shared
 * LoggerPrinter, which builds the final text and passes it to LogManager's in-memory buffer for
 * later writing to disk. The overloads differ only in whether a Throwable or format arguments come
 * with the message.
 */
package com.wellebex.gmubase.logsave;

import android.util.Log;

public class DiskSaveManager {
    private static LoggerPrinter printer = new LoggerPrinter();

    public static void v(String tag, String s) {
        printer.v(tag, s);
    }

    public static void d(String tag, String s) {
        printer.d(tag, s);
    }

    public static void i(String tag, String s) {
        printer.i(tag, s);
    }

    public static void w(String tag, String s) {
        printer.w(tag, s);
    }

    public static void e(String tag, String s) {
        printer.e(tag, s);
    }

    /**
     * LoggerPrinter has no v/d/i overload that takes a Throwable, so these go to its log method,
     * which appends the stack trace to the message.
     */
    public static void v(String tag, String s, Throwable e) {
        printer.log(Log.VERBOSE, tag, s, e);
    }
    public static void d(String tag, String s, Throwable e) {
        printer.log(Log.DEBUG, tag, s, e);
    }

    public static void i(String tag, String s, Throwable e) {
        printer.log(Log.INFO, tag, s, e);
    }

    public static void w(String tag, String s, Throwable e) {
        // The empty argument array makes the printer skip String.format, so a '%' in the message
        // is kept as written.
        printer.w(tag, s, e, new Object[0]);
    }

    public static void e(String tag, String s, Throwable e) {
        printer.e(tag, s, e, new Object[0]);
    }

    /**
     * A call whose third argument is a Throwable binds to the Throwable overloads above, because
     * Java prefers them over varargs.
     */
    public static void v(String tag, String s, Object... args) {
        printer.v(tag, s, args);
    }

    public static void d(String tag, String s, Object... args) {
        printer.d(tag, s, args);
    }

    public static void i(String tag, String s, Object... args) {
        printer.i(tag, s, args);
    }

    public static void w(String tag, String s, Object... args) {
        printer.w(tag, s, args);
    }

    public static void e(String tag, String s, Object... args) {
        printer.e(tag, s, args);
    }
}
