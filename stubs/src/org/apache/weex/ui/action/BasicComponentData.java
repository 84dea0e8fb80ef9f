// Stand-in for the Weex SDK (org.apache.weex, not served).
package org.apache.weex.ui.action;

public class BasicComponentData {
    public String mRef;
    public String mParentRef;
    private final String mComponentType;

    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
        mComponentType = componentType;
        mParentRef = parentRef;
    }

    public String getComponentType() {
        return mComponentType;
    }
}
