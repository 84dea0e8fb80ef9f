/*
 * A process-wide receiver that turns local broadcasts carrying a gesture-password result into
 * calls on one onGestureCallback. A sender calls sendBroadcast with one of the MESSAGE_* strings
 * and an extras string. Once registReciever has run, onReceive matches the message and invokes the
 * matching callback method. The single instance from getInstace and the Context it keeps are
 * static, and destroy unregisters the receiver.
 */
package com.wellebex.gesturepasswordgmu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 手势验证结果监听
 */
public class GestureCallbackHandle extends BroadcastReceiver {
    // verify
    public static final String MESSAGE_VERIFY_SUCCESS = "VERIFY_SUCCESS_ACTION";
    public static final String MESSAGE_FORGET = "FORGET_ACTION";
    public static final String MESSAGE_VERIFY_BACK = "VERIFY_BACK_ACTION";
    // edit
    public static final String MESSAGE_SET_SUCCESS = "SET_SUCCESS_ACTION";

    public static final String MESSAGE_EDIT_BACK = "EDIT_BACK_ACTION";

    public static final String MESSAGE_FAIL = "FAIL_ACTION";

    public static final String ACTION_BOTTOMBTN_PRESS = "bottombtnpress";
    public static final String ACTION_BACKKEY_PRESS = "backkeypress";

    /**
     * Target of every dispatch; while it is null, received messages and bottom-button presses are
     * dropped.
     */
    private onGestureCallback cbs;

    public static final String GESTURE_RECEIVED_ACTION = "com.wellebex.gesturepasswordgmu.GestureCallbackHandle";
    public static final String KEY_MESSAGE = "MESSAGE";
    public static final String KEY_EXTRAS = "EXTRAS";
    /**
     * Static, and set from the first getInstace call; sendBroadcast, registReciever and destroy
     * all get their LocalBroadcastManager from it.
     */
    static Context mContext;
    private static GestureCallbackHandle mInstance = null;

    public static GestureCallbackHandle getInstace(Context context) {
        // Once created, the instance is returned for every later call, and the context argument of
        // those calls is ignored.
        if (mInstance != null) {
            return mInstance;
        } else {
            mInstance = new GestureCallbackHandle(context);
            return mInstance;
        }
    }

    private GestureCallbackHandle(Context context) {
        mContext = context;
    }

    private GestureCallbackHandle(Context context, onGestureCallback cb) {
        cbs = cb;
        mContext = context;
    }

    public void destroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, android.content.Intent intent) {
        if (GESTURE_RECEIVED_ACTION.equals(intent.getAction())) {
            if (cbs != null) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                new StringBuilder();
                // A missing or unknown message matches no branch and is ignored.
                if (MESSAGE_FORGET.equals(messge)) {
                    cbs.onForgetPassword(extras);
                } else if (MESSAGE_VERIFY_SUCCESS.equals(messge)) {
                    cbs.onVerifySuccess(extras);
                } else if (MESSAGE_SET_SUCCESS.equals(messge)) {
                    cbs.onSetSuccess(extras);
                } else if (MESSAGE_VERIFY_BACK.equals(messge)) {
                    cbs.onVerifyCancel(extras);
                } else if (MESSAGE_EDIT_BACK.equals(messge)) {
                    // Back from editing is reported as onSetCancel with type backkeypress and
                    // Integer.MIN_VALUE as id, which sets it apart from setBottomBtnPress, which
                    // passes a real id; extras are not forwarded.
                    cbs.onSetCancel(ACTION_BACKKEY_PRESS, Integer.MIN_VALUE);
                } else if (MESSAGE_FAIL.equals(messge)) {
                    cbs.onFailed(extras);
                }
            }
        }
    }

    public void setGestureCallBack(onGestureCallback cb) {
        cbs = cb;
    }

    public void sendBroadcast(Context context, String message, String extras) {
        Intent mIntent = new Intent();
        mIntent.setAction(GESTURE_RECEIVED_ACTION);
        mIntent.putExtra(KEY_MESSAGE, message);
        mIntent.putExtra(KEY_EXTRAS, extras);
        // Delivered through mContext's LocalBroadcastManager to receivers registered in the same
        // process; a null extras arrives as null in onReceive.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
    }

    public void registReciever() {
        IntentFilter filter = new IntentFilter(GESTURE_RECEIVED_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Must run before any sendBroadcast that the callback should see; destroy is the matching
        // unregister.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this,
                filter);
    }

    /**
     * Calls the callback directly, without a broadcast, reporting type bottombtnpress and the
     * given id.
     */
    public void setBottomBtnPress(int id) {
        if (cbs != null) {
            cbs.onSetCancel(ACTION_BOTTOMBTN_PRESS, id);
        }
    }

    public interface onGestureCallback {
        void onVerifySuccess(String extras);

        void onSetSuccess(String extras);

        void onSetCancel(String type, int id);// type:backkeypress,bottombtnpress

        void onVerifyCancel(String extras);

        void onForgetPassword(String extras);

        void onFailed(String extras);
    }
}
