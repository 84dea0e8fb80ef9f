// Stand-in for the Weex SDK (org.apache.weex, not served): calls a module's or a component's @JSMethod as
// the runtime would for a page's script: by registered module name (or component ref) and method name or
// alias, arguments converted to the parameter types (a JSCallback passes as it is), on the main thread when
// uiThread is true, else on the calling thread. Returns what the method returns.
package org.apache.weex.bridge;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.ui.component.WXComponent;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class WXModuleManager {

    public static Object callModuleMethod(String instanceId, String moduleStr, String methodStr, JSONArray args)
            throws Exception {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance == null) {
            throw new IllegalStateException("no instance " + instanceId);
        }
        Object module = instance.getModule(moduleStr);
        // An unregistered module throws here, while the Weex SDK's manager logs the failure and
        // returns null.
        if (module == null) {
            throw new IllegalArgumentException("module not registered: " + moduleStr);
        }
        return invoke(module, methodStr, args);
    }

    public static Object callComponentMethod(String instanceId, String ref, String methodStr, JSONArray args)
            throws Exception {
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(instanceId, ref);
        if (component == null) {
            throw new IllegalArgumentException("no component " + ref);
        }
        return invoke(component, methodStr, args);
    }

    private static Object invoke(final Object target, String methodStr, JSONArray args) throws Exception {
        final Method method = findMethod(target.getClass(), methodStr);
        if (method == null) {
            throw new NoSuchMethodException(methodStr);
        }
        Type[] types = method.getGenericParameterTypes();
        final Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object value = args != null && i < args.size() ? args.get(i) : null;
            params[i] = parseArgument(method.getParameterTypes()[i], types[i], value);
        }
        boolean uiThread = method.getAnnotation(JSMethod.class).uiThread();
        // This stub blocks a non-main caller until a uiThread method has run on the main thread
        // and returns its result, while the Weex SDK posts such a call to the UI thread and
        // returns null at once.
        if (!uiThread || Looper.myLooper() == Looper.getMainLooper()) {
            return method.invoke(target, params);
        }
        FutureTask<Object> task = new FutureTask<>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return method.invoke(target, params);
            }
        });
        new Handler(Looper.getMainLooper()).post(task);
        return task.get();
    }

    private static Method findMethod(Class<?> clazz, String name) {
        for (Method m : clazz.getMethods()) {
            JSMethod jsMethod = m.getAnnotation(JSMethod.class);
            if (jsMethod == null) {
                continue;
            }
            String alias = "_".equals(jsMethod.alias()) ? m.getName() : jsMethod.alias();
            if (alias.equals(name)) {
                return m;
            }
        }
        return null;
    }

    private static Object parseArgument(Class<?> clazz, Type type, Object value) throws Exception {
        if (value == null) {
            if (clazz == boolean.class) return false;
            if (clazz.isPrimitive()) return JSON.parseObject("0", clazz);
            return null;
        }
        if (clazz.isInstance(value)) {
            return value;
        }
        if (clazz == String.class) {
            return value instanceof String ? value : JSON.toJSONString(value);
        }
        if (clazz == org.json.JSONObject.class) {
            return new org.json.JSONObject(value instanceof String ? (String) value : JSON.toJSONString(value));
        }
        if (clazz == org.json.JSONArray.class) {
            return new org.json.JSONArray(value instanceof String ? (String) value : JSON.toJSONString(value));
        }
        String json = value instanceof String && (Map.class.isAssignableFrom(clazz) || clazz == JSONArray.class
                || !isSimple(clazz)) ? (String) value : JSON.toJSONString(value);
        return JSON.parseObject(json, type);
    }

    private static boolean isSimple(Class<?> clazz) {
        return clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class;
    }
}
