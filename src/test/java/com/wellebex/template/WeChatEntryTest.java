/*
 * Robolectric tests that feed WeChat SDK responses into the WXEntryActivity classes and check
 * where they land. Share responses reach the widgets' IShareCallBack, SendAuth responses reach the
 * login caller, and SocialJSAPI login and isAppInstalled answer the page. setUp starts the core,
 * writes a share config with wechat_appKey into the sandbox, pushes a FragmentActivity as page
 * "host" and installs a RecordingCallback as SocialJSAPI's plugin callback. page.last() reads the
 * latest reply from that callback as "ok <json>" or "fail <code> <message>". answer() builds each
 * WeChat intent and creates the chosen entry activity with it.
 */
package com.wellebex.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.wellebex.JSAPI.SocialJSAPI;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.share.widget.IShareCallBack;
import com.wellebex.sharegmu.login.WeiXinLogin;
import com.wellebex.sharegmu.widget.FriendsCircleShareWidget;
import com.wellebex.sharegmu.widget.WeiXinShareWidget;
import com.wellebex.social.RecordingCallback;
import com.wellebex.template.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat answers reach the share and login callers through the WXEntryActivity copies; social login and isAppInstalled. */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {
    private Application app;
    private FragmentActivity host;
    private RecordingCallback page;
    /**
     * Shared by every callback made through record() in one test. The exact string therefore shows
     * which widgets were answered, in what order and how often.
     */
    private final StringBuilder shares = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
        // The config is written before any widget or login call reads the WeChat app key.
        CoreTestSupport.sandboxFile("gmu/share.gmu", "{\"config\":{\"wechat_appKey\":\"wx123\"}}");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The host is registered with PageManager as page "host" before any call under test runs.
        HybridCore.getInstance().getPageManager().pushPage(host, "host", false);
        page = new RecordingCallback();
        // Replies from SocialJSAPI and WeiXinLogin land here. The login test passes this same
        // object to login(), and page.last() returns the latest reply.
        SocialJSAPI.setPluginCallback(page);
    }

    /**
     * Returns a callback that appends "<who> ok;" or "<who> failed;" to shares, so each widget's
     * outcome is labelled.
     */
    private IShareCallBack record(final String who) {
        return new IShareCallBack() {
            @Override
            public void shareSuccess() {
                shares.append(who).append(" ok;");
            }

            @Override
            public void shareFailed() {
                shares.append(who).append(" failed;");
            }
        };
    }

    private void answer(Class<? extends android.app.Activity> entry, String className, BaseResp resp) {
        Intent intent = WXPayEntryActivityTest.fromWeChat(app, className, resp);
        intent.setClass(app, entry);
        Robolectric.buildActivity(entry, intent).create();
    }

    @Test
    public void shareResultsReachTheShareCallersThroughBothEntryActivities() {
        // Two widgets register separate callbacks. A single ERR_OK answer reaches both, chat first
        // and then circle, giving "chat ok;circle ok;".
        new WeiXinShareWidget("微信").setShareCallBack(record("chat"));
        new FriendsCircleShareWidget("朋友圈").setShareCallBack(record("circle"));
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        answer(com.beldara.BiWallet.wxapi.WXEntryActivity.class, "com.beldara.BiWallet.wxapi.WXEntryActivity", ok);
        assertEquals("chat ok;circle ok;", shares.toString());

        // After a new chat widget registers, a cancel answer appends only "chat failed;". The
        // circle callback from before gets nothing from this second answer.
        new WeiXinShareWidget("微信").setShareCallBack(record("chat"));
        SendMessageToWX.Resp cancel = new SendMessageToWX.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The same response now goes through the template package's WXEntryActivity, so both entry
        // classes are covered.
        answer(WXEntryActivity.class, "com.beldara.BiWallet.wxapi.WXEntryActivity", cancel);
        assertEquals("chat ok;circle ok;chat failed;", shares.toString());
    }

    @Test
    public void loginCodeReachesTheLoginCallerThroughWXEntryActivity() {
        // The toast shows WeChat is absent in the test environment. The SendAuth answer below
        // still reaches page.
        new WeiXinLogin(host).login(host, page);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "c0de";
        answer(com.beldara.BiWallet.wxapi.WXEntryActivity.class, "com.beldara.BiWallet.wxapi.WXEntryActivity", auth);
        // The auth code is passed through unchanged as result.code in an ok reply.
        assertEquals("ok {\"result\":{\"code\":\"c0de\"}}", page.last());

        // a cancelled or denied login answers the login caller, not the share callers
        new WeiXinShareWidget("微信").setShareCallBack(record("chat"));
        // A cancelled login becomes fail 10004 with the SDK error code, -2 for ERR_USER_CANCEL, in
        // the message.
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(com.beldara.BiWallet.wxapi.WXEntryActivity.class, "com.beldara.BiWallet.wxapi.WXEntryActivity", cancel);
        assertEquals("fail 10004 API内部错误:error code=-2", page.last());
        // A denied login takes the same path, with -4 for ERR_AUTH_DENIED.
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        answer(WXEntryActivity.class, "com.beldara.BiWallet.wxapi.WXEntryActivity", denied);
        assertEquals("fail 10004 API内部错误:error code=-4", page.last());
        // The chat widget registered before the cancelled login got no callback, so shares stays
        // empty.
        assertEquals("", shares.toString());
    }

    @Test
    public void socialLoginAndIsAppInstalledFromAPage() throws Exception {
        // Login of type weixin only shows a toast asking the user to install WeChat; no reply is
        // checked here.
        new SocialJSAPI().login(new JSONObject("{\"type\":\"weixin\"}"));
        assertEquals("请确认您手机上已安装微信", ShadowToast.getTextOfLatestToast());
        // With nothing installed, both types answer status false.
        new SocialJSAPI().isAppInstalled(new JSONObject("{\"type\":\"weixin\"}"));
        assertEquals("ok {\"status\":false}", page.last());
        new SocialJSAPI().isAppInstalled(new JSONObject("{\"type\":\"qq\"}"));
        assertEquals("ok {\"status\":false}", page.last());
        // Installing a package under the name checked for type "qq" turns that type's answer to
        // true.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        new SocialJSAPI().isAppInstalled(new JSONObject("{\"type\":\"qq\"}"));
        assertEquals("ok {\"status\":true}", page.last());

        // A missing type gives 10001 naming [type]. An unsupported value such as "fb" gives 10002.
        new SocialJSAPI().login(new JSONObject("{}"));
        assertEquals("fail 10001 缺少必要的参数:[type]", page.last());
        new SocialJSAPI().login(new JSONObject("{\"type\":\"fb\"}"));
        assertEquals("fail 10002 参数格式不正确:[type]", page.last());
    }
}
