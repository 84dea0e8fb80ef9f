// Stand-in for the Weex SDK (org.apache.weex, not served).
package org.apache.weex.ui.component;

/**
 * Empty here, while the Weex SDK's interface declares methods such as reload and renderNewURL.
 */
public interface NestedContainer {
}
