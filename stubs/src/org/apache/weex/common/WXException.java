// Stand-in for the Weex SDK (org.apache.weex, not served).
package org.apache.weex.common;

public class WXException extends Exception {
    public WXException(String msg) {
        super(msg);
    }
}
