/*
 * Drives the DingTalk share widget end to end under Robolectric. share() configures and fires a
 * widget whose callback writes into the shared result buffer, and each test then checks what the
 * widget started and what reached the callback. With a package of that name installed, the share
 * goes out as an activity start into that package, and the answer arrives only once
 * DDShareActivity is created with a serialized response. Without the package, the failure and a
 * toast come at once.
 */
package com.wellebex.sharegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.wellebex.share.widget.IShareCallBack;
import com.wellebex.sharegmu.widget.DingDingShareWidget;
import com.wellebex.template.ddshare.DDShareActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** DingTalk share: the widget hands the message to DingTalk, whose answer comes back through DDShareActivity. */
@RunWith(RobolectricTestRunner.class)
public class DingTalkShareTest {
    /**
     * Collects callback outcomes in order. JUnit creates a fresh test instance per test, so it
     * starts empty each time, and two callbacks would show as joined words such as
     * "successfailed".
     */
    private final StringBuilder result = new StringBuilder();

    private DingDingShareWidget share(Application app) throws Exception {
        DingDingShareWidget widget = new DingDingShareWidget("钉钉", 0);
        widget.init(app, new JSONObject().put("dingtalk_appKey", "dd123"));
        // A webpage share of this title, URL and description; the URL is what later shows up as
        // the _dd_webpage_url extra of the outgoing intent.
        widget.setParams(app, "标题", "https://example.org/a", "描述", null, "webpage");
        widget.setShareCallBack(new IShareCallBack() {
            @Override
            public void shareSuccess() {
                result.append("success");
            }

            @Override
            public void shareFailed() {
                result.append("failed");
            }
        });
        // Failure can already have reached the callback when this returns, as the second test
        // checks with no stepping; success only comes later, through DDShareActivity.
        widget.share();
        return widget;
    }

    @Test
    public void dingTalkAnswerReachesTheShareCallerThroughDDShareActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo dd = new PackageInfo();
        dd.packageName = "com.alibaba.android.rimet";
        // Registering a package under this name is what lets the widget go ahead with the share;
        // the second test leaves it out and gets the failure.
        shadowOf(app.getPackageManager()).installPackage(dd);
        share(app);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.alibaba.android.rimet", sent.getComponent().getPackageName());
        assertEquals("https://example.org/a", sent.getStringExtra("_dd_webpage_url"));
        // Nothing has reached the callback yet, because so far the share has only started the
        // other app.
        assertEquals("", result.toString());

        // A success response (error code 0) written into a bundle, standing for the answer coming
        // back from DingTalk.
        BaseResp resp = new SendMessageToDD.Resp();
        resp.mErrCode = 0;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // Creating DDShareActivity with those extras is enough for the answer to reach the
        // widget's callback and for the activity to finish itself.
        DDShareActivity activity = Robolectric.buildActivity(DDShareActivity.class,
                new Intent(app, DDShareActivity.class).putExtras(extras)).create().get();
        assertEquals("success", result.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutDingTalkTheUserIsToldAndTheCallerGetsTheFailure() throws Exception {
        share(RuntimeEnvironment.getApplication());
        assertEquals("failed", result.toString());
        assertEquals("请确认您手机上已安装钉钉", ShadowToast.getTextOfLatestToast());
    }
}
