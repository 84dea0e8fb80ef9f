/*
 * Builds and updates the user-agent suffix that marks requests as coming from this framework.
 * getDefaultLightUA assembles the device model, Android release, optional device id, a fixed
 * framework version, the screen size in pixels and the "LightOS/web" marker. getLightUA appends
 * that suffix plus the stored custom part to an agent that has no marker. When a marker is already
 * present, it only rewrites the parenthesised parameter block that follows it. The custom part is
 * a string kept in shared preferences under a fixed key.
 */
package com.wellebex.gmubase.manager;

import android.os.Build;
import android.text.TextUtils;

import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

/**
 * UA管理类,返回当前机器型号、版本、系统等相关信息
 *
 */
public class UAManager {

    /**
     * 获取设备基本UA信息
	 *
     * @return
     */
    public static String getDefaultLightUA() {
        String temp = "";
        // Each segment begins with a space, so the result can be appended straight onto an
        // existing agent, e.g. " dev/<model> sys/android sysv/<release> fwv/1.0.0 rt/1080*1920
        // LightOS/web".
        StringBuffer sb = new StringBuffer(temp);
        sb.append(" dev/" + Build.MODEL);
        sb.append(" sys/android");
        sb.append(" sysv/" + Build.VERSION.RELEASE);	
        // The did segment is left out when the device UUID is empty.
        if (!TextUtils.isEmpty(LightRequestHelper.getInstance().getDeviceUUID())) {
            sb.append(" did/" + LightRequestHelper.getInstance().getDeviceUUID());	
        }
        sb.append(" fwv/1.0.0");
        // Width and height come from the current display metrics of HybridCore's context, so the
        // two values follow the screen orientation at call time.
        sb.append(" rt/" + HybridCore.getInstance().getContext().getResources().getDisplayMetrics().widthPixels + "*" + HybridCore.getInstance().getContext().getResources().getDisplayMetrics().heightPixels);
        sb.append(" LightOS/web");
        return sb.toString();
    }

    /**
     * Hybrid UA处理
     * @return
     */
    public static String getLightUA(String currentUA, String params) {
        try {
            if (!TextUtils.isEmpty(currentUA)) {
                String customUA = UAManager.getCustomUA();
                // With no marker yet, the full suffix is appended; because it ends with
                // "LightOS/web", params attach to it directly, e.g. params "a=1" yields
                // "...LightOS/web(a=1) " followed by the custom part.
                if (!currentUA.contains("LightOS/web") && !currentUA.contains("LightOS/native")) {
                    String baseUA = getDefaultLightUA();
                    if (TextUtils.isEmpty(params)) {
                        currentUA += (baseUA + " " + customUA);	
                    } else {
                        currentUA += (baseUA + "("+params+") " + customUA);
                    }
                } else {
                    // The web block is checked before the native one, so an agent that carries
                    // both markers only has its web block rewritten.
                    if (currentUA.contains("LightOS/web(")) {
                        // The old parameter block runs from the marker to the first ")" after it;
                        // an empty params removes the block but keeps the bare marker.
                        String oldBaseUA = currentUA.substring(currentUA.indexOf("LightOS/web("), currentUA.indexOf(")", currentUA.indexOf("LightOS/web(")) + 1);
                        if (TextUtils.isEmpty(params)) {
                            currentUA = currentUA.replace(oldBaseUA, "LightOS/web");	
                        } else {
                            currentUA = currentUA.replace(oldBaseUA, "LightOS/web(" + params + ")");	
                        }
                    } else if (currentUA.contains("LightOS/native(")) {
                        String oldBaseUA = currentUA.substring(currentUA.indexOf("LightOS/native("), currentUA.indexOf(")", currentUA.indexOf("LightOS/native(")) + 1);
                        if (TextUtils.isEmpty(params)) {
                            currentUA = currentUA.replace(oldBaseUA, "LightOS/native");	
                        } else {
                            currentUA = currentUA.replace(oldBaseUA, "LightOS/native(" + params + ")");	
                        }
                    } else {
                        // The bare marker gets a block inserted after it; replace changes every
                        // occurrence of the marker, not just the first.
                        if (currentUA.contains("LightOS/web")) {
                            currentUA = currentUA.replace("LightOS/web", "LightOS/web(" + params + ")");	
                        } else if (currentUA.contains("LightOS/native")) {
                            currentUA = currentUA.replace("LightOS/native", "LightOS/native(" + params + ")");	
                        }
                    }
                }
            }
        } catch (Exception ox) {
            ox.printStackTrace();
        }
        // If no ")" follows the marker, indexOf gives -1, substring(start, 0) throws, and the
        // agent is returned as it was passed in.
        return currentUA;
    }
    
    /**
     * 设置自定义UA
     * @param ua
     */
    public static void setCustomUA(String ua) {
		// The stored value is used by getLightUA only when it appends the full suffix to an agent
		// that has no marker.
		SharedPreferencesManager.setPreferenceValue("light_custom_user_agent", ua);	
    }
    
    /**
     * 获取自定义UA
     * @return
     */
    public static String getCustomUA() {
		return SharedPreferencesManager.getStringPreferenceSaveValue("light_custom_user_agent");	
    }
}
