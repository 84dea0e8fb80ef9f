/*
 * Creates and tracks native view plugins whose implementations live in separately loaded manager
 * classes. A type table maps a plugin type name to a manager class name. That class is resolved by
 * reflection and driven through its getInstance, setModule and getModule methods. Registered
 * plugins are kept by module id, together with their creation params and the hook string the
 * manager returned. getPluginObject uses the params' type and that hook to fetch the live plugin
 * again. A second map holds JSAPI params per module id, and genPluginId derives ids from the size
 * of either map.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.wellebex.gmubase.Interface.INativePlugin;
import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NativePluginManager {

    private static String tag = "NativePluginManager";

    private static NativePluginManager mInstance = null;

    /**
     * Maps module id to a holder of params and hook; getModuleId searches it in reverse.
     */
    private HashMap<String, NativePluginHolder> mList;
    private HashMap<String, JSONObject> mJSAPIParamList;

    /**
     * Maps plugin type to a fully qualified manager class name. It is seeded with two types,
     * extended through registerType and left untouched by clear.
     */
    private HashMap<String, String> mTypeManagerTable;

    private NativePluginManager() {
        mList = new HashMap<>();
        mJSAPIParamList = new HashMap<>();
        mTypeManagerTable = new HashMap<>();
        mTypeManagerTable.put("livepusher","com.wellebex.livepushergmu.LivePusherManager");
        mTypeManagerTable.put("liveplayer","com.wellebex.liveplayergmu.LivePlayerManager");

    }

    /**
     * Lazily creates the single instance shared by all callers.
     */
    public static NativePluginManager getInstance() {
        if(mInstance == null) {
            mInstance = new NativePluginManager();
        }
        return mInstance;
    }

    /**
     * Adds or replaces the manager class for a type. An empty type or class name is ignored.
     */
    public void registerType(String type,String managerclass) {
        if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(managerclass))
            mTypeManagerTable.put(type,managerclass);
    }

    public String getManagerByType(String type) {
        if(TextUtils.isEmpty(type))
            return null;

        return mTypeManagerTable.get(type);

    }

    /**
     * Calls the manager's getInstance, then setModule with a null first argument plus the
     * position, size and parent; this returns a hook string. It then calls getModule with that
     * hook to get the plugin. An unknown type gives null, and any reflection or cast failure is
     * logged and also gives null.
     */
    public INativePlugin createNativePlugin(Context context, String type, int x, int y, int width, int height, ViewGroup parent) {
            INativePlugin plugin = null;
        try {

            String managerclass = getManagerByType(type);
            if(managerclass == null)
                return null;

            // the manager class is resolved by reflection so its module need not be linked
            Class<?> clazz = Class.forName(managerclass);
            Method classMethod = clazz.getMethod("getInstance");
            Object localPlayerManagerInstance = classMethod.invoke(null);

            Method methodSetModule= clazz.getMethod("setModule", new Class[] {
                    String.class, Context.class,int.class , int.class, int.class, int.class, ViewGroup.class});
            String hook =(String) methodSetModule.invoke(localPlayerManagerInstance, null,
                    context, x, y, width, height, parent);


            Method methodGetModule = clazz.getMethod("getModule", new Class[] {
                    String.class});
            plugin = (INativePlugin) methodGetModule.invoke(localPlayerManagerInstance, hook);

        } catch (Exception exception) {
            LogUtils.e(tag, exception.getMessage());
        }
        return plugin;
    }

    public INativePlugin getPluginObject(String moudleid) {

        if(mList == null)
            return null;

        if(TextUtils.isEmpty(moudleid))
            return null;

        NativePluginHolder holder = mList.get(moudleid);
        if(holder == null || holder.params == null) {
            return null;
        }
        // The type is taken from the params given at registration, so a plugin registered without
        // a type string cannot be retrieved.
        String type = holder.params.optString("type");
        String classname = getManagerByType(type);
        if(TextUtils.isEmpty(classname)) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(classname);
            Method classMethod = clazz.getMethod("getInstance");
            Object livepusherManagerInstance = classMethod.invoke(null);
            Method methodGetModule  = clazz.getMethod("getModule", new Class[] {
                    String.class});

            // A holder without a hook returns null even when the manager resolves.
            if(!TextUtils.isEmpty(holder.hook)) {
                INativePlugin module = (INativePlugin)  methodGetModule.invoke(livepusherManagerInstance, holder.hook);
                return module;
            }

        }
        catch (Exception exception)
        {
            LogUtils.e(tag, exception.getMessage());
        }
        return null;
    }

    public JSONObject getPluginParams(String moduleid) {

        if(mList == null)
            return null;

        if(TextUtils.isEmpty(moduleid))
            return null;

        NativePluginHolder holder = mList.get(moduleid);
        if(holder == null) {
            return null;
        }
        return holder.params;
    }

    public String getHook(String moduleid) {

        if(mList == null)
            return null;

        if(TextUtils.isEmpty(moduleid))
            return null;

        NativePluginHolder holder = mList.get(moduleid);
        if(holder == null) {
            return null;
        }
        return holder.hook;
    }

    public String getModuleId(String hookid) {

        if(mList == null)
            return null;

        if(TextUtils.isEmpty(hookid))
            return null;

        Iterator<Map.Entry<String, NativePluginHolder>> iterator = mList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, NativePluginHolder> entry = iterator.next();
            NativePluginHolder holder = entry.getValue();
            // Returns the first module whose hook equals hookid. If two modules share a hook,
            // HashMap order decides which one is returned.
            if((holder != null && !TextUtils.isEmpty(holder.hook)) && hookid.equals(holder.hook)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * An existing holder is updated in place, so both params and hook are replaced, even with
     * null.
     */
    public void registerPlugin(String moduleid, String hook, JSONObject params) {

        if(mList == null)
            return;

        if(TextUtils.isEmpty(moduleid))
            return ;

        NativePluginHolder holder = mList.get(moduleid);
        if(holder == null) {
            holder = new NativePluginHolder();
        }

        holder.params = params;
        holder.hook = hook;

        mList.put(moduleid, holder);

    }

    public JSONObject getParams(String moduleid) {

        if(mJSAPIParamList == null)
            return null;

        if(TextUtils.isEmpty(moduleid))
            return null;

        return  mJSAPIParamList.get(moduleid);

    }

    public void setParams(String moduleid, JSONObject params) {

        if(mJSAPIParamList == null)
            return ;

        if(TextUtils.isEmpty(moduleid))
            return ;

        mJSAPIParamList.put(moduleid, params);

    }

    /**
     * Ids count the entries in the chosen map. Example: with two registered plugins, prefix
     * "video" gives "video_3". After clear, numbering restarts at _1.
     */
    public String genPluginId(String prefix, boolean isplugin) {
        String s = "";

        if(isplugin) {
            if(mList == null || mList.size() == 0) {
                s =prefix+"_1";
            } else  {
                int index = mList.size() + 1;
                s = prefix+"_"+index;
            }
        } else {
            if(mJSAPIParamList == null || mJSAPIParamList.size() == 0) {
                s = prefix+"_1";
            } else  {
                int index = mJSAPIParamList.size() + 1;
                s = prefix+"_"+index;
            }
        }

        return s;
    }

    /**
     * Empties both registries; the type table keeps its entries.
     */
    public  void clear() {
        if(mList != null)
            mList.clear();

        if(mJSAPIParamList != null)
            mJSAPIParamList.clear();

    }

    /**
     * Pairs a plugin's registration params with the hook string its manager returned.
     */
    private class NativePluginHolder {
        public JSONObject params = null;
        public String hook = null;
    }
}
