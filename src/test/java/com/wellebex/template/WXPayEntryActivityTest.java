/*
 * Builds the intent WeChat would send back through the open SDK's MMessageActV2, points it at
 * WXPayEntryActivity and creates that activity, then checks what the registered pay callback
 * received. fromWeChat is shared with WeChatEntryTest. pay sets the static API and callback before
 * each create, so each call reads its own reply.
 */
package com.wellebex.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellebex.social.RecordingCallback;
import com.wellebex.template.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat pay result: the answer WeChat sends to <applicationId>.wxapi.WXPayEntryActivity reaches the pay caller. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** The intent WeChat sends back, signed the way the open SDK checks it. */
    public static Intent fromWeChat(Application app, String className, com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response is written into the bundle that the SDK sends along with the target package
        // and class.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = className;
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=wx123";
        args.bundle = bundle;
        // send starts an activity on the application; Robolectric's shadow records that intent
        // instead of delivering it, and it is taken back below.
        MMessageActV2.send(app, args);
        // WeChat marks its own intents with this token
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    private String pay(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        RecordingCallback page = new RecordingCallback();
        WXPayEntryActivity.setWXAPI(WXAPIFactory.createWXAPI(app, "wx123"));
        WXPayEntryActivity.setPluginCallback(page);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Intent intent = fromWeChat(app, app.getPackageName() + ".wxapi.WXPayEntryActivity", resp);
        // setClass makes the intent resolve to this activity class, whatever the class name inside
        // the message says.
        intent.setClass(app, WXPayEntryActivity.class);
        // Only create is run; the reply is checked right after, with no further lifecycle steps.
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).create();
        return page.last();
    }

    @Test
    public void payResultReachesThePayCaller() {
        assertEquals("ok {\"resultStatus\":\"1001\"}", pay(0));
    }

    @Test
    public void cancelledAndFailedPaysGetTheirCodes() {
        // Error codes map to result statuses: 0 gives 1001, -2 (cancelled) gives 1003, and -1
        // (failed) gives 1005.
        assertEquals("ok {\"resultStatus\":\"1003\"}", pay(-2));
        assertEquals("ok {\"resultStatus\":\"1005\"}", pay(-1));
    }
}
