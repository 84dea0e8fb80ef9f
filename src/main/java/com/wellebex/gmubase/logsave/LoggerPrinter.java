/*
 * Turns a priority, tag, message and an optional Throwable or format arguments into one final text
 * and hands it to LogManager's buffer. The level methods go through the private log, which formats
 * the message. That in turn calls the public log, which attaches the stack trace and substitutes a
 * placeholder for an empty message.
 */
package com.wellebex.gmubase.logsave;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.internal.$Gson$Preconditions;

class LoggerPrinter {

    public void d(String tag, @NonNull String message, @Nullable Object... args) {
        log(Log.DEBUG, tag, message, null, args);
    }

    public void d(String tag, @Nullable Object object) {
        // With exactly four arguments this resolves to the public log, so the object's string form
        // is never run through String.format.
        log(Log.DEBUG, tag, Utils.toString(object), null);
    }

    public void e(String tag, @NonNull String message, @Nullable Object... args) {
        e(tag, message, null, args);
    }

    public void e(String tag, @NonNull String message, @Nullable Throwable throwable, @Nullable Object... args) {
        log(Log.ERROR, tag, message, throwable, args);
    }

    public void w(String tag, @NonNull String message, @Nullable Object... args) {
        w(tag, message, null, args);
    }

    public void w(String tag, @NonNull String message, @Nullable Throwable throwable, @Nullable Object... args) {
        log(Log.WARN, tag, message, throwable, args);
    }

    public void i(String tag, @NonNull String message, @Nullable Object... args) {
        log(Log.INFO, tag, message, null, args);
    }

    public void v(String tag, @NonNull String message, @Nullable Object... args) {
        log(Log.VERBOSE, tag, message, null, args);
    }

    public synchronized void log(int priority, @Nullable String tag,
                                 @Nullable String message, @Nullable Throwable throwable) {
        // With both present the result is "message : stack trace"; with only a Throwable, the
        // stack trace alone becomes the message.
        if (throwable != null && message != null) {
            message += " : " + Utils.getStackTraceString(throwable);
        }
        if (throwable != null && message == null) {
            message = Utils.getStackTraceString(throwable);
        }
        if (Utils.isEmpty(message)) {
            message = "Empty/NULL log message";
        }

        LogManager.getInstance().add2Memory(priority,tag, message, throwable);
    }

    private synchronized void log(int priority,
                                  String tag,
                                  @NonNull String msg,
                                  @Nullable Throwable throwable,
                                  @Nullable Object... args) {
        // Throws NullPointerException on a null format string before any formatting.
        $Gson$Preconditions.checkNotNull(msg);
        String message = createMessage(msg, args);
        log(priority, tag, message, throwable);
    }

    private String createMessage(@NonNull String message, @Nullable Object... args) {
        // With no arguments the text is returned untouched; otherwise "id=%d" with {5} gives
        // "id=5".
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
