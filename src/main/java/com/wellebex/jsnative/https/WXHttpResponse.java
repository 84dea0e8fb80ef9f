/*
 * Plain mutable holder for one download result, with public fields and no checks.
 */
package com.wellebex.jsnative.https;

/**
 * Status code and body bytes of a bundle download.
 */
public class WXHttpResponse {
    public int code;
    public byte[] data;
}
