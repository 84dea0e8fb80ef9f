package com.mobile.auth.listener;

/**
 * Stand-in for the number-auth SDK (not served): the outcome of one auth request. onSuccess gets
 * the message and the decrypted data, onError the gateway's message and data, onFailure a
 * transport or timeout reason.
 */
public interface ResultListener {
    void onSuccess(String msg, String data);

    void onError(String msg, String data);

    void onFailure(String reason);
}
