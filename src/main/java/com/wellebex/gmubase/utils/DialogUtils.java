/*
 * Singleton that keeps the latest operations message and delivers it on the main thread.
 * openDialog stores the text. It then hands the text to a registered one-shot handler, or else
 * shows an alert on the page HybridCore reports as current. The stored text stays readable through
 * getMsgContent for pages created afterwards.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * Holds the operations message for the main page and shows it as a dialog on the current page.
 * A page that comes up before the message arrives registers a DialogUtilsHandler.
 */
public class DialogUtils {

    public interface DialogUtilsHandler {
        void dialogContentReceive(String content);
    }

    private static DialogUtils instance;

    /**
     * Last non-empty text passed to openDialog. Nothing here clears it.
     */
    private String mMsgContent;
    /**
     * Set by a page that is not ready yet. While it is set, no alert is built here.
     */
    private DialogUtilsHandler mHandler;

    private DialogUtils() {
    }

    public static synchronized DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    public String getMsgContent() {
        return mMsgContent;
    }

    public void setDialogUtilsHandler(DialogUtilsHandler handler) {
        mHandler = handler;
    }

    /** Shows msg in a dialog over the current page (on the main thread). */
    public void openDialog(final String msg) {
        // Null or empty text is ignored and keeps the earlier message.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        mMsgContent = msg;
        // Posting to the main looper lets callers on any thread open the dialog, because views
        // must be built on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A waiting handler gets the message once and shows it itself.
                DialogUtilsHandler handler = mHandler;
                if (handler != null) {
                    // Cleared before the call so the handler can register itself again from inside
                    // dialogContentReceive.
                    mHandler = null;
                    handler.dialogContentReceive(msg);
                    return;
                }
                Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                // With no live page the message is not shown, but it remains in mMsgContent.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The confirm button has a null listener, so it only dismisses the dialog.
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }
}
