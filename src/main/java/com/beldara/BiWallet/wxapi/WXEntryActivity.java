/*
 * Receives WeChat SDK callbacks for login and share requests and passes each result, by
 * reflection, to handler classes looked up by name. onCreate reads the app id from the "share"
 * module config, falling back to "socialwechat". It then creates the IWXAPI and hands it the
 * launching intent, and onNewIntent passes later intents to the same api. onResp routes each
 * response by error code and request type, then closes the activity shortly afterwards. When a
 * handler class cannot be found, its ClassNotFoundException is swallowed without output.
 */
package com.beldara.BiWallet.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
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
 * 微信登录回调Activity
 *
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set only when the config holds a non-empty wechat_appKey; otherwise it stays null and no api
     * is created.
     */
    private String WX_APPID; // 微信 APPID

    private JSONObject mAppIdConfig = null;

    /**
     * Stays null when no app id was found, and in that case no intent is ever passed to the SDK.
     */
    private IWXAPI api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The socialwechat config is consulted only when the share lookup returns null.
            GmuConfig config = GmuManager.getInstance().parseGmuConfig("share", null, null);
            if (config == null) {
                config = GmuManager.getInstance().parseGmuConfig("socialwechat", null, null);
            }
            if (config != null) {
                mAppIdConfig = config.getConfig();
                if (mAppIdConfig.has("wechat_appKey")) {
                    if (mAppIdConfig.optString("wechat_appKey").length() > 0) {
                        WX_APPID = mAppIdConfig.optString("wechat_appKey");
                        if (api == null) {
                            api = WXAPIFactory.createWXAPI(this, WX_APPID, false);
                            // Passing the launching intent with this activity as handler is what
                            // lets the SDK call back onReq or onResp here.
                            api.handleIntent(WXEntryActivity.this.getIntent(), WXEntryActivity.this);
                        }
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
        // setIntent keeps getIntent in step with the latest delivery before the SDK parses it.
        setIntent(intent);
        if (api != null)
            api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            // A failed login (type 1) goes to the login module; any other failure code is
            // forwarded to both share widgets.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_COMM:
                if (resp.getType() == 1) {
                    callLoginFailMethod(resp.errCode);
                } else {
                    callShareMethod(resp.errCode);
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (resp.getType() == 1) { // 判断回调请求类型 是否是微信登录 1为请求类型  COMMAND_SENDAUTH  = 1;
                    try {
                        // The cast relies on type 1 responses being SendAuth.Resp. The target
                        // method is static, so invoke receives a null instance and the code as its
                        // only argument.
                        String code = ((SendAuth.Resp) resp).code; // 回调请求之后 获取 code
                        Class clazz = Class.forName("com.wellebex.sharegmu.login.WeiXinLogin");
                        Method method = clazz.getMethod("callBackFromWXEntryActivity", String.class); // 获取 WeiXinLogin 类中的 callBackFromWXEntryActivity 方法
                        method.invoke(null, code);
                    } catch (ClassNotFoundException ex) {
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    callShareMethod(resp.errCode);
                }
                break;
        }

        // The activity finishes 100 ms after every response, on a Timer thread, whichever branch
        // ran. An error code not listed in the switch skips forwarding but still closes the
        // activity.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                WXEntryActivity.this.finish();
            }
        };
        new Timer().schedule(task, 100);
    }

    /**
     * The toast is centred and shifted 20 pixels down on the y axis.
     */
    public static void showToast(Context context, String msgString) {
        Toast toast = Toast.makeText(context, msgString, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.show();
    }

    /**
     * Reports a failed login's error code to the static callBackFailFromWXEntryActivity(int). When
     * the login class is absent, the failure is dropped without any output.
     */
    private void callLoginFailMethod(int errCode) {
        try {
            Class clazz = Class.forName("com.wellebex.sharegmu.login.WeiXinLogin");
            clazz.getMethod("callBackFailFromWXEntryActivity", int.class).invoke(null, errCode);
        } catch (ClassNotFoundException ex) {
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same error code to both share widgets in turn. Both calls share one try block, so
     * if the first class is missing or its call throws, the second widget is not notified.
     */
    private void callShareMethod(int errCode) {
        try {
            Class clazz = Class.forName("com.wellebex.sharegmu.widget.WeiXinShareWidget");
            Method method = clazz.getMethod("callBackFromWXEntry", int.class);
            method.invoke(null, errCode);
            clazz = Class.forName("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
            method = clazz.getMethod("callBackFromCircle", int.class);
            method.invoke(null, errCode);
        } catch (ClassNotFoundException ex) {
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
