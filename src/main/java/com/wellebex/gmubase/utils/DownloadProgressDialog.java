/*
 * A plain ProgressDialog subclass for the update download, with no behaviour of its own.
 */
package com.wellebex.gmubase.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of the app-update download.
 */
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Context context) {
        super(context);
    }
}
