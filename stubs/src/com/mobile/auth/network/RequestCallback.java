package com.mobile.auth.network;

/**
 * Stand-in for the number-auth SDK (not served): resultCode 1 when the gateway answered, with its
 * body; any other code with the failure text (or empty).
 */
public interface RequestCallback {
    void onResult(int resultCode, String resultData);
}
