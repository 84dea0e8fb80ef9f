/*
 * Compares the SHA-1 signing fingerprint that AppConfig.getSingInfo reports for this app's own
 * package with the expected value given at construction. Both sides are normalized before the
 * comparison, and a null expected value, a null result or any exception from the lookup yields
 * false.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;

import com.wellebex.gmubase.manager.AppConfig;

/**
 * Checks that the app is signed with the expected certificate (SHA-1 fingerprint, with or
 * without ':' separators, any case).
 */
public class SignCheck {

    private final Context mContext;
    private final String mExpectedSha1;

    public SignCheck(Context context, String expectedSha1) {
        mContext = context;
        mExpectedSha1 = expectedSha1;
    }

    /** false when the fingerprint differs or can't be read. */
    public boolean check() {
        if (mExpectedSha1 == null) {
            return false;
        }
        String actual;
        try {
            actual = AppConfig.getSingInfo(mContext, mContext.getPackageName(), "SHA1");
        } catch (Exception e) {
            return false;
        }
        if (actual == null) {
            return false;
        }
        // Example: "AB:CD:EF " and "abcdef" both normalize to "abcdef", so they match.
        return normalize(actual).equals(normalize(mExpectedSha1));
    }

    private static String normalize(String fingerprint) {
        return fingerprint.replace(":", "").trim().toLowerCase();
    }
}
