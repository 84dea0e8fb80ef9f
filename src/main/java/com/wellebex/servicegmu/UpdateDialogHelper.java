/*
 * Lazily created process-wide singleton that holds the positive and negative listeners for
 * UpdateDialogActivity. Callers register the listeners before starting the page, and the page
 * reads them back when it starts.
 */
package com.wellebex.servicegmu;

import android.content.Context;
import android.content.DialogInterface;

public class UpdateDialogHelper {
    private Context mContext;
    private static UpdateDialogHelper sInstance = null;
    private DialogInterface.OnClickListener mClickListenerPos;
    private DialogInterface.OnClickListener mClickListenerNeg;

    private UpdateDialogHelper(Context context) {
        mContext = context;
    }

    public static UpdateDialogHelper getInstance(final Context context) {
        if (null == sInstance) {
            // Only the first caller's context is used, reduced to its application context.
            sInstance = new UpdateDialogHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Replaces both listeners at once. A null argument clears that listener, and the stored values
     * are not cleared after they are read.
     */
    public void registListener(DialogInterface.OnClickListener clickListenerPos, DialogInterface.OnClickListener clickListenerNeg) {
        mClickListenerPos = clickListenerPos;
        mClickListenerNeg = clickListenerNeg;
    }

    public DialogInterface.OnClickListener getmClickListenerPos() {
        return mClickListenerPos;
    }

    public DialogInterface.OnClickListener getmClickListenerNeg() {
        return mClickListenerNeg;
    }

}
