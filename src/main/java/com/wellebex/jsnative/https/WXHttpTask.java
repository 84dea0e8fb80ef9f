/*
 * Mutable record that ties a URL to its listener; response stays null until something stores a
 * result.
 */
package com.wellebex.jsnative.https;

/**
 * One bundle download: the URL, who is told the result, and the response once it came.
 */
public class WXHttpTask {
    public String url;
    public WXRequestListener requestListener;
    public WXHttpResponse response;
}
