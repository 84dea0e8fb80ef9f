/*
 * Gives the Weex tests a callback that keeps every value it receives, and a way to call a module
 * method by name with positional arguments.
 */
package com.wellebex.jsnative;

import com.alibaba.fastjson.JSONArray;

import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.WXModuleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helpers: a JSCallback that records what it gets, and a module call as a page's script makes it. */
final class WeexTestSupport {
    private WeexTestSupport() {
    }

    static final class Recorder implements JSCallback {
        final List<Object> results = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            results.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            results.add(data);
        }

        /**
         * Null until a value has come; after that, the latest value from either invoke method.
         */
        Object last() {
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }
    }

    static Object call(String instanceId, String module, String method, Object... args) throws Exception {
        // The varargs become the JSON argument array, in order.
        return WXModuleManager.callModuleMethod(instanceId, module, method, new JSONArray(Arrays.asList(args)));
    }
}
