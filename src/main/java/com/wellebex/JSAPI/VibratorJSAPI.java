/*
 * Gives JavaScript two fixed-length vibrations, 15 ms and 400 ms, through the vibrator service of
 * the current activity's application, and reports success through a callback held per instance.
 */
package com.wellebex.JSAPI;

import android.app.Service;
import android.os.Vibrator;

import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONObject;

public class VibratorJSAPI {

    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback pluginCallback) {
        this.mPluginCallback = pluginCallback;
    }


    public void vibrateShort(JSONObject param) {
        // Without a current activity no vibration happens, yet success is still reported below.
        if (HybridCore.getInstance().getCurrentActivity() != null) {
            Vibrator vibrator = (Vibrator) HybridCore.getInstance().getCurrentActivity().getApplication().getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(15);
        }
        if (mPluginCallback != null) {
            // The cast picks the JSONObject overload, so success is sent with no data.
            mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
        }
    }

    public void vibrateLong(JSONObject param) {
        if (HybridCore.getInstance().getCurrentActivity() != null) {
            Vibrator vibrator = (Vibrator) HybridCore.getInstance().getCurrentActivity().getApplication().getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(400);
        }
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
        }
    }

}
