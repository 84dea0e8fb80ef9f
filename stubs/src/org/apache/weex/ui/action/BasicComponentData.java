// Stand-in for the Weex SDK (org.apache.weex, not served).
package org.apache.weex.ui.action;

public class BasicComponentData {
    public String mRef;
    public String mParentRef;

    public BasicComponentData(String ref, String componentType, String parentRef) {
        // componentType is dropped here, while the Weex SDK's class keeps it (getComponentType).
        mRef = ref;
        mParentRef = parentRef;
    }
}
