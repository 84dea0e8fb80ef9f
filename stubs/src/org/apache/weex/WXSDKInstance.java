// Stand-in for the Weex SDK (org.apache.weex, not served); setIsForceLandScape, setBackgroudColor and
// isFlodingScreenOpen are this app's fork's. It runs no JavaScript. render() posts to the main thread:
// an empty bundle gives onException; a bundle that is a JSON page tree
// {"type","ref","attr":{},"style":{},"events":[],"children":[]} is built from the registered components
// (attributes through setProperty / @WXComponentProp); any other text gives an empty page. The root view is
// put in the RenderContainer, then onViewCreated(container) and onRenderSuccess are called. Events that the
// native side fires (component events, global events, module events) are kept in getFiredEvents(), and
// global/module event listeners added by a page (globalEvent.addEventListener, WXModule.addEventListener)
// are called.
package org.apache.weex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.weex.adapter.IWXJSExceptionAdapter;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.Destroyable;
import org.apache.weex.common.WXJSExceptionInfo;
import org.apache.weex.common.WXModule;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.NestedContainer;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXLogUtils;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    public static final String ACTION_DEBUG_INSTANCE_REFRESH = "DEBUG_INSTANCE_REFRESH";
    public static boolean isFlodingScreenOpen = false;
    private static final AtomicInteger sIds = new AtomicInteger(1);

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    /** One event the native side sent towards the page. */
    public static class FiredEvent {
        public final String ref;
        public final String type;
        public final Map<String, Object> data;

        FiredEvent(String ref, String type, Map<String, Object> data) {
            this.ref = ref;
            this.type = type;
            this.data = data;
        }
    }

    private final Context mContext;
    private final String mInstanceId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> mModules = new HashMap<>();
    private final Map<String, List<JSCallback>> mGlobalEvents = new HashMap<>();
    private final List<FiredEvent> mFiredEvents = new ArrayList<>();
    private RenderContainer mRenderContainer;
    private IWXRenderListener mRenderListener;
    private NestedInstanceInterceptor mNestedInterceptor;
    private String mBundleUrl = "";
    private Map<String, Object> mOptions;
    private View mRootView;
    private boolean mForceLandscape;
    private int mBackgroundColor = Color.WHITE;
    private boolean mTrackComponent;
    private boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sIds.getAndIncrement());
        WXSDKManager.getInstance().putInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void setRenderContainer(RenderContainer container) {
        mRenderContainer = container;
    }

    public View getContainerView() {
        return mRenderContainer;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setIsForceLandScape(boolean forceLandscape) {
        mForceLandscape = forceLandscape;
    }

    public void setBackgroudColor(int color) {
        mBackgroundColor = color;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        mNestedInterceptor = interceptor;
    }

    public void setTrackComponent(boolean trackComponent) {
        mTrackComponent = trackComponent;
    }

    public void setBundleUrl(String url) {
        mBundleUrl = url;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /** The options of the last render (bundleUrl, inputParam, ...), as the page's script would see them. */
    public Map<String, Object> getOptions() {
        return mOptions;
    }

    public void render(String pageName, final String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        mOptions = options == null ? new HashMap<String, Object>() : new HashMap<>(options);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                renderInternal(template);
            }
        });
    }

    private void renderInternal(String template) {
        if (mDestroyed) {
            return;
        }
        if (TextUtils.isEmpty(template)) {
            reportException("-1002", "createInstance", "the bundle is empty");
            return;
        }
        WXComponent root = null;
        String trimmed = template.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject tree = JSON.parseObject(trimmed);
                if (tree != null && tree.containsKey("type")) {
                    WXSDKManager.getInstance().getWXRenderManager().removeRenderStatement(mInstanceId);
                    root = buildComponent(tree, null);
                }
            } catch (Exception e) {
                WXLogUtils.e("WXSDKInstance", "render: " + android.util.Log.getStackTraceString(e));
                reportException("-1002", "createInstance", String.valueOf(e));
                return;
            }
        }
        if (root != null) {
            mRootView = root.getHostView();
        } else {
            mRootView = new FrameLayout(mContext);
        }
        mRootView.setBackground(new ColorDrawable(mBackgroundColor));
        if (mRenderContainer != null) {
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
            mRenderContainer.removeAllViews();
            mRenderContainer.addView(mRootView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mRenderListener != null) {
            mRenderListener.onViewCreated(this, mRenderContainer != null ? mRenderContainer : mRootView);
            mRenderListener.onRenderSuccess(this, mRootView.getWidth(), mRootView.getHeight());
        }
    }

    private void reportException(String errCode, String function, String msg) {
        IWXJSExceptionAdapter adapter = WXSDKManager.getInstance().getIWXJSExceptionAdapter();
        if (adapter != null) {
            adapter.onJSException(new WXJSExceptionInfo(mInstanceId, mBundleUrl, errCode, function, msg));
        }
        if (mRenderListener != null) {
            mRenderListener.onException(this, errCode, msg);
        }
    }

    private WXComponent buildComponent(JSONObject node, WXVContainer parent) throws Exception {
        String type = node.getString("type");
        String ref = node.containsKey("ref") ? node.getString("ref") : "_" + type + sIds.getAndIncrement();
        Class<? extends WXComponent> clazz = WXSDKEngine.getComponentClass(type);
        if (clazz == null) {
            throw new IllegalArgumentException("unknown component: " + type);
        }
        BasicComponentData data = new BasicComponentData(ref, type, parent == null ? null : parent.getRef());
        WXComponent component = newComponent(clazz, parent, data);
        JSONObject style = node.getJSONObject("style");
        if (style != null) {
            component.getStyles().putAll(style);
        }
        JSONArray events = node.getJSONArray("events");
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                component.getEvents().add(events.getString(i));
            }
        }
        component.createView();
        JSONObject attr = node.getJSONObject("attr");
        if (attr != null) {
            component.updateProperties(attr);
        }
        WXSDKManager.getInstance().getWXRenderManager().registerComponent(mInstanceId, ref, component);
        JSONArray children = node.getJSONArray("children");
        if (children != null && component instanceof WXVContainer) {
            for (int i = 0; i < children.size(); i++) {
                WXComponent child = buildComponent(children.getJSONObject(i), (WXVContainer) component);
                ((WXVContainer) component).addChild(child);
            }
        }
        return component;
    }

    private WXComponent newComponent(Class<? extends WXComponent> clazz, WXVContainer parent, BasicComponentData data)
            throws Exception {
        try {
            Constructor<? extends WXComponent> c = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class,
                    BasicComponentData.class);
            return c.newInstance(this, parent, data);
        } catch (NoSuchMethodException e) {
            Constructor<? extends WXComponent> c = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class,
                    boolean.class, BasicComponentData.class);
            return c.newInstance(this, parent, false, data);
        }
    }

    public void setPageKeepRawCssStyles() {
    }

    public void resetDeviceDisplayOfPage() {
    }

    public void reloadPageLayout() {
    }

    public Uri rewriteUri(Uri uri, String type) {
        if (uri == null || !TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(mBundleUrl)) {
            return uri;
        }
        try {
            URI base = URI.create(mBundleUrl);
            if (base.isAbsolute() && !base.isOpaque()) {
                return Uri.parse(base.resolve(uri.toString()).toString());
            }
        } catch (IllegalArgumentException e) {
            // not a hierarchical URL: the URI stays as it is
        }
        return uri;
    }

    /** The module object of this page for a registered module name (global modules are shared). */
    public WXModule getModule(String moduleName) throws Exception {
        if (WXSDKEngine.isGlobalModule(moduleName)) {
            return WXModule.globalModule(moduleName, this);
        }
        WXModule module = mModules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(moduleName);
            if (clazz == null) {
                return null;
            }
            module = clazz.newInstance();
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
        }
        return module;
    }

    public void addEventListener(String eventName, JSCallback callback) {
        List<JSCallback> list = mGlobalEvents.get(eventName);
        if (list == null) {
            list = new ArrayList<>();
            mGlobalEvents.put(eventName, list);
        }
        list.add(callback);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        mFiredEvents.add(new FiredEvent(null, eventName, params));
        List<JSCallback> list = mGlobalEvents.get(eventName);
        if (list != null) {
            for (JSCallback callback : list) {
                callback.invokeAndKeepAlive(params);
            }
        }
    }

    public void fireEvent(String ref, String type, Map<String, Object> data) {
        mFiredEvents.add(new FiredEvent(ref, type, data));
    }

    public boolean checkModuleEventRegistered(String eventName, WXModule module) {
        return module != null && !module.getEventCallbacks(eventName).isEmpty();
    }

    public void fireModuleEvent(String eventName, WXModule module, Map<String, Object> params) {
        mFiredEvents.add(new FiredEvent(null, eventName, params));
        if (module != null) {
            for (JSCallback callback : module.getEventCallbacks(eventName)) {
                callback.invokeAndKeepAlive(params);
            }
        }
    }

    public List<FiredEvent> getFiredEvents() {
        return mFiredEvents;
    }

    public void onActivityCreate() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onViewAppear() {
        fireGlobalEventCallback("viewappear", null);
    }

    public void onViewDisappear() {
        fireGlobalEventCallback("viewdisappear", null);
    }

    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        for (WXModule module : mModules.values()) {
            if (module instanceof Destroyable) {
                ((Destroyable) module).destroy();
            }
        }
        mModules.clear();
        mGlobalEvents.clear();
        WXSDKManager.getInstance().removeInstance(mInstanceId);
        mRenderListener = null;
    }
}
