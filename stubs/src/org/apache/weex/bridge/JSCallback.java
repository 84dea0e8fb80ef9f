// Stand-in for the Weex SDK (org.apache.weex, not served): the callback a page passes to a module method.
package org.apache.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
