// Stand-in for the Weex SDK (org.apache.weex, not served).
package org.apache.weex.common;

public enum WXRenderStrategy {
    /**
     * Only APPEND_ASYNC exists here, while the Weex SDK's enum also has APPEND_ONCE.
     */
    APPEND_ASYNC
}
