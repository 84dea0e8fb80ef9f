// Stand-in for the Weex SDK (org.apache.weex, not served): the base of native components a page is built
// from. createView() makes the host view; updateProperties() gives each attribute to setProperty and, when
// that does not take it, to the @WXComponentProp setter of that name; fireEvent() reports to the instance.
package org.apache.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mData;
    private final Set<String> mEvents = new HashSet<>();
    private final Map<String, Object> mStyles = new HashMap<>();
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mData = basicComponentData;
    }

    /**
     * Returns null in this stub; in the Weex SDK this method is abstract, so every component must
     * build its own host view.
     */
    protected T initComponentHostView(Context context) {
        return null;
    }

    public void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
    }

    public T getHostView() {
        return mHost;
    }

    /**
     * Takes no attribute in this stub, while the Weex SDK's base handles common ones such as
     * visibility and disabled and returns true for them.
     */
    protected boolean setProperty(String key, Object param) {
        return false;
    }

    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> e : props.entrySet()) {
            if (!setProperty(e.getKey(), e.getValue())) {
                invokeProp(e.getKey(), e.getValue());
            }
        }
    }

    private void invokeProp(String key, Object value) {
        for (Method m : getClass().getMethods()) {
            WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(key) && m.getParameterTypes().length == 1) {
                try {
                    Class<?> type = m.getParameterTypes()[0];
                    Object arg = type.isInstance(value) ? value : JSON.parseObject(JSON.toJSONString(value), type);
                    m.invoke(this, arg);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public String getRef() {
        return mData.mRef;
    }

    public Set<String> getEvents() {
        return mEvents;
    }

    public Map<String, Object> getStyles() {
        return mStyles;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }
}
