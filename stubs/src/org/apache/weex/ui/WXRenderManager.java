// Stand-in for the Weex SDK (org.apache.weex, not served): finds a rendered component by instance and ref.
package org.apache.weex.ui;

import org.apache.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXRenderManager {
    private final Map<String, Map<String, WXComponent>> mComponents = new HashMap<>();

    public WXComponent getWXComponent(String instanceId, String ref) {
        Map<String, WXComponent> map = mComponents.get(instanceId);
        return map == null ? null : map.get(ref);
    }

    public void registerComponent(String instanceId, String ref, WXComponent component) {
        Map<String, WXComponent> map = mComponents.get(instanceId);
        if (map == null) {
            map = new HashMap<>();
            mComponents.put(instanceId, map);
        }
        map.put(ref, component);
    }

    /**
     * Only forgets the components here, while the Weex SDK also destroys the instance's render
     * context.
     */
    public void removeRenderStatement(String instanceId) {
        mComponents.remove(instanceId);
    }
}
