/*
 * Receives results from the DingTalk share SDK, passes the result code by reflection to a share
 * widget if that widget class is on the classpath, and then closes itself. onCreate hands the
 * launching intent to the SDK, which calls onResp on this activity; onResp passes the code on and
 * finishes.
 */
package com.wellebex.template.ddshare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DDShareActivity extends Activity implements
        IDDAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new API object is built on every launch and kept only as a local, because it serves
        // just to dispatch this one intent.
        IDDShareApi ddShareApi = DDShareApiFactory.createDDShareApi(this, null, false);
        ddShareApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp bResp) {
        // Only the six listed codes are passed on; any other code skips the callback, but the
        // activity still finishes below.
        switch (bResp.mErrCode) {
            case 0:
                callShareMethod(0);
                break;
            case -1:
                callShareMethod(-1);
                break;
            case -4:
                callShareMethod(-4);
                break;
            case -3:
                callShareMethod(-3);
                break;
            case -5:
                callShareMethod(-5);
                break;
            case -2:
                callShareMethod(-2);
                break;

        }
        DDShareActivity.this.finish();
    }

    public static void showToast(Context context, String toast) {
        Toast toasts = Toast.makeText(context, toast, Toast.LENGTH_SHORT);
        toasts.setGravity(Gravity.CENTER, 0, 20);
        toasts.show();
    }

    //钉钉回调
    private void callShareMethod(int errCode) {
        try {
            // The class is looked up by name, so this module compiles without the widget; when the
            // class is absent, ClassNotFoundException is swallowed silently, while the other
            // reflection failures only print a trace.
            Class<?> clazz = Class.forName("com.wellebex.sharegmu.widget.DingDingShareWidget");
            Method method = clazz.getMethod("callBackFromDD", int.class);
            // The target is null because callBackFromDD is invoked as a static method.
            method.invoke(null, errCode);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
