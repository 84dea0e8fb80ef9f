/*
 * Shows a short message in a borderless, undimmed Dialog that holds one padded white TextView on a
 * rounded background. Only one static dialog is tracked: show first dismisses any earlier one, and
 * setAutoDismiss posts the shared dismiss runnable to a main-looper Handler, so it closes
 * whichever dialog is current when the delay ends.
 */
package com.wellebex.gmubase.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * A toast-like message shown as a dialog, for devices where Toast is unreliable. One message at a
 * time; setAutoDismiss closes it after the given time.
 */
public class ToastDialog {

    private static Dialog sDialog;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread
     * calls setAutoDismiss.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Runnable sDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public static void show(Context context, String msg, boolean cancelable, DialogInterface.OnCancelListener listener) {
        // Dismissing first also cancels any pending auto-dismiss, so a timer set for the previous
        // message cannot close this one early.
        dismiss();
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        int padding = GmuUtils.dip2px(context, 12);
        text.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(GmuUtils.dip2px(context, 6));
        text.setBackground(background);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(text);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(listener);
        Window window = dialog.getWindow();
        if (window != null) {
            // With a transparent window background and zero dim, only the rounded text background
            // shows, and the page behind is not darkened.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0f);
        }
        sDialog = dialog;
        dialog.show();
    }

    /** With autoDismiss the message shown now closes after ms milliseconds. */
    public static void setAutoDismiss(boolean autoDismiss, int ms) {
        // Removing the callback first makes repeated calls restart the countdown instead of
        // stacking; with autoDismiss false the call only cancels it. Example: setAutoDismiss(true,
        // 2000) followed by setAutoDismiss(true, 3000) closes the dialog 3000 ms after the second
        // call.
        sHandler.removeCallbacks(sDismiss);
        if (autoDismiss) {
            sHandler.postDelayed(sDismiss, ms);
        }
    }

    private static void dismiss() {
        sHandler.removeCallbacks(sDismiss);
        if (sDialog != null) {
            // dismiss can throw once the dialog's window is gone; the reference is still cleared
            // afterwards.
            try {
                sDialog.dismiss();
            } catch (Exception e) {
                // window already gone
            }
            sDialog = null;
        }
    }
}
