/*
 * Weex module that gives JavaScript three actions on the hosting device and activity: show a short
 * message, force landscape or portrait orientation, and start a scan on the current page. None of
 * the three methods invokes the callback it receives.
 */
package com.wellebex.jsnative.extend.module;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.ToastDialog;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.jsnative.CommonJsNativeFragment;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class SystemModule extends WXModule {

    @JSMethod(uiThread = true)
    public void showTip(String msg, JSCallback callback) {
        Log.d("SystemModule","showTip message = " + msg);
        // On devices whose manufacturer string is exactly "OPPO", a ToastDialog is shown instead
        // of the system Toast, with auto-dismiss enabled and a value of 1500.
        if ("OPPO".equals(Build.MANUFACTURER)) {
            ToastDialog.show(mWXSDKInstance.getContext(), msg, false, null);
            ToastDialog.setAutoDismiss(true, 1500);
        } else {
            Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @JSMethod(uiThread = true)
    public void setLandscape(boolean landscape, JSCallback callback) {
        Log.d("SystemModule","setLandscape landscape = " + landscape);
        // The instance context is cast to Activity. Landscape also needs a PageBaseActivity for
        // immersive mode, and switching back to portrait does not turn immersive mode off.
        Activity activity = (Activity) mWXSDKInstance.getContext();

        if(landscape){
            ((PageBaseActivity)activity).setImmersiveMode(true);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The forced-landscape flag on the instance is updated in both directions.
        mWXSDKInstance.setIsForceLandScape(landscape);
    }

    @JSMethod(uiThread = true)
    public void debug(JSCallback callback) {
        Log.d("SystemModule","debug");

        Activity activity = (Activity) mWXSDKInstance.getContext();

        // scan runs only when the current page is a CommonJsNativeFragment; the activity fetched
        // above is not used.
        if(HybridCore.getInstance().getPageManager().getCurrentPage() instanceof CommonJsNativeFragment) {
            ((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).scan();
        }
    }
}
