/*
 * Receives WeChat SDK responses for login and sharing, then closes itself shortly after. onCreate
 * reads the app key from the share module config, or from the socialwechat config, creates the API
 * object and hands it the launching intent; onNewIntent passes later intents to that same object.
 * onResp sends a login code or a login failure to the login class, and share results to the share
 * widgets. Each of these classes is reached by reflection, so an absent class is skipped.
 */
package com.wellebex.template.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * wechat callback Activity
 *
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set only when the config has a non-empty wechat_appKey; otherwise it stays null and no API
     * object is made.
     */
    private String WX_APPID;
    private JSONObject mAppIdConfig = null;

    /**
     * Stays null when the config lookup fails or has no key, and then no intent is ever handled
     * and onResp is never called.
     */
    private IWXAPI api= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{

            // The share config is tried first; the socialwechat config is read only when that
            // lookup returns null.
            GmuConfig gmuConfig = GmuManager.getInstance().parseGmuConfig("share", null, null);
            if (gmuConfig==null) {
                gmuConfig = GmuManager.getInstance().parseGmuConfig("socialwechat", null, null);
            }
            if (gmuConfig != null) {
                // Any exception from the lookups or key checks is caught below and only printed,
                // which leaves api null.
                mAppIdConfig = gmuConfig.getConfig();
                if (mAppIdConfig.has("wechat_appKey") && mAppIdConfig.optString("wechat_appKey").length()>0) {
                    WX_APPID = mAppIdConfig.optString("wechat_appKey");
                    if(null == api) {
                        api = WXAPIFactory.createWXAPI(this, WX_APPID, false);
                        api.handleIntent(getIntent(), this);
                    }
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just delivered.
        setIntent(intent);
        if(null != api) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A failed login (cancelled, denied, …) goes to the login module, not to the share widgets.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode != BaseResp.ErrCode.ERR_OK) {
            callLoginFailMethod(resp.errCode);
        } else switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
                    try {
                        // The cast holds because only a send-auth response reaches this branch;
                        // its code string is passed unchanged to the static login callback.
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        String code = authResp.code;
                        Class<?> clazz = Class.forName("com.wellebex.sharegmu.login.WeiXinLogin");
                        Method method = clazz.getMethod("callBackFromWXEntryActivity", String.class);
                        method.invoke(null, code);
                    } catch (ClassNotFoundException e) {
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                } else {
                    //分享
                    callShareMethod(BaseResp.ErrCode.ERR_OK);
                }
                break;
            case BaseResp.ErrCode.ERR_COMM:
                callShareMethod(BaseResp.ErrCode.ERR_COMM);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                callShareMethod(BaseResp.ErrCode.ERR_AUTH_DENIED);
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                callShareMethod(BaseResp.ErrCode.ERR_SENT_FAILED);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                callShareMethod(BaseResp.ErrCode.ERR_UNSUPPORT);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callShareMethod(BaseResp.ErrCode.ERR_USER_CANCEL);
                break;
        }

        // Finishing is deferred by 100 ms through a Timer, so finish runs on the timer's own
        // thread after the reflective callbacks above have returned.
        TimerTask finishTask = new TimerTask() {
            @Override
            public void run() {
                WXEntryActivity.this.finish();
            }
        };
        Timer finishTimer = new Timer();
        finishTimer.schedule(finishTask,100);
    }

    /**
     * Shows a short toast centred on screen with a vertical offset of 20.
     */
    public static void showToast(Context context, String toast) {
        Toast toasts = Toast.makeText(context, toast, Toast.LENGTH_SHORT);
        toasts.setGravity(Gravity.CENTER, 0, 20);
        toasts.show();
    }

    //微信登录失败回调
    private void callLoginFailMethod(int errCode) {
        try {
            Class<?> clazz = Class.forName("com.wellebex.sharegmu.login.WeiXinLogin");
            // Invoked as a static method; a missing class is ignored, and any other reflection
            // error is only printed.
            clazz.getMethod("callBackFailFromWXEntryActivity", int.class).invoke(null, errCode);
        } catch (ClassNotFoundException e) {
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    //微信回调
    private void callShareMethod(int errCode) {
        try {
            // Each share result goes to two widgets in turn, the plain share widget first.
            Class<?> clazz = Class.forName("com.wellebex.sharegmu.widget.WeiXinShareWidget");
            Method method = clazz.getMethod("callBackFromWXEntry", int.class);
            method.invoke(null, errCode);

            //朋友圈回调
            clazz = Class.forName("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
            // Reached only if the first widget class loaded and its call succeeded; any exception
            // there jumps to the catches, and this second callback is skipped.
            method = clazz.getMethod("callBackFromCircle", int.class);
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
