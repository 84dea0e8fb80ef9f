package com.mobile.auth.request;

import com.mobile.auth.listener.ResultListener;

/**
 * Stand-in for the number-auth SDK (not served): passes AuthRequester's outcome to the caller's
 * listener.
 */
public class ResultHandler {
    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void onSuccess(String msg, String data) {
        if (listener != null) {
            listener.onSuccess(msg, data);
        }
    }

    public void onError(String msg, String data) {
        if (listener != null) {
            listener.onError(msg, data);
        }
    }

    public void onFailure(String reason) {
        if (listener != null) {
            listener.onFailure(reason);
        }
    }
}
