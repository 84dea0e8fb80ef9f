// Stand-in for the Weex SDK (org.apache.weex, not served): a module that releases what it holds when its instance is destroyed.
package org.apache.weex.common;

public interface Destroyable {
    void destroy();
}
