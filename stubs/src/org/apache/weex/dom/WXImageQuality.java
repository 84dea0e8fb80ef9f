// Stand-in for the Weex SDK (org.apache.weex, not served).
package org.apache.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
