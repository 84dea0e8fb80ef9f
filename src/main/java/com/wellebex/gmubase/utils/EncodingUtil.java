/*
 * Percent-encodes text for RPC URLs.
 */
package com.wellebex.gmubase.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URI encoding helpers.
 */
public class EncodingUtil {

    /**
     * Encodes a path segment of an RPC URL like JavaScript's encodeURIComponent: spaces become
     * %20 and the characters ! ' ( ) ~ stay as they are.
     */
    public static String EncodeURIComponentForRPC(String s) {
        if (s == null) {
            return null;
        }
        try {
            // For example, "a b!" first encodes to "a+b%21" and ends as "a%20b!". A literal "+" in
            // the input was already encoded as %2B, so only spaces turn into %20.
            return URLEncoder.encode(s, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback is not reached
            // in practice.
            return s;
        }
    }
}
