/*
 * Exercises the Ali push module through AbstractPushManager and the PushJSAPI methods a page
 * calls. setUp picks and starts the push service as the app start does, then takes its cloud push
 * service to drive registrations and deliveries. PushJSAPI reports to a RecordingCallback whose
 * last entry is read as "ok data" or "fail code message". Deliveries reach the page through a
 * callback registered for a page web view. Opened notifications are stored and relaunch the app.
 */
package com.wellebex.alipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.wellebex.JSAPI.PushJSAPI;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.CommonSplashActivity;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.plugin.HSJSCallbackManager;
import com.wellebex.social.RecordingCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Ali push: start and register, alias and tags, delivery to the page, opening a notification, channel on/off. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** A plain hybrid page that holds the web view whose push.addEventListener is waiting. */
    public static class Page extends PageBaseActivity {
        /**
         * Nothing is built here: the tests need only the activity's page id and lifecycle.
         */
        @Override
        protected void onSetContentView(Context context, ViewGroup contentView) {
        }

        @Override
        protected void onInitPage() {
        }
    }

    private Application app;
    private RecordingCallback plugin;
    /**
     * The concrete service type lets the tests push notifications and messages and read its
     * aliases and device id.
     */
    private PushServiceFactory.LocalCloudPushService service;
    private PushJSAPI push;

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
        // Clears the static receiver callback list, so listeners registered in earlier tests get
        // no deliveries.
        AliPushReceiver.mCallBackList = null;
        // as the app start does: pick the push module and start its service
        AbstractPushManager.init(app);
        AbstractPushManager.getInstance().initPushService(app);
        service = (PushServiceFactory.LocalCloudPushService) PushServiceFactory.getCloudPushService();
        plugin = new RecordingCallback();
        PushJSAPI.setPluginCallback(plugin);
        push = new PushJSAPI();
    }

    private String call(String method, String params) throws Exception {
        // Calls the named PushJSAPI method by reflection with the parsed parameters, then returns
        // whatever the recording callback got last.
        PushJSAPI.class.getMethod(method, JSONObject.class).invoke(push, new JSONObject(params));
        return plugin.last();
    }

    @Test
    public void appStartRegistersTheDeviceAndThePageGetsItsRegistrationId() throws Exception {
        // Resetting the push type and the alipush_local preferences means only the splash start
        // below can pick ALIPUSH and register a device.
        CoreTestSupport.set(AbstractPushManager.class, "TYPE", AbstractPushManager.UNINITED);
        app.getSharedPreferences("alipush_local", Context.MODE_PRIVATE).edit().clear().commit();
        CoreTestSupport.sandboxFile("gmu/privacy.gmu", "{}");
        SharedPreferencesManager.setPreferenceValue("permissionTipFlag", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(CommonSplashActivity.class).create().destroy();
        assertEquals(AbstractPushManager.ALIPUSH, AbstractPushManager.getType());
        String id = service.getDeviceId();
        // The registered device id is 32 characters, and getRegistrationID returns the same id.
        assertEquals(32, id.length());
        assertEquals("ok {\"registrationID\":\"" + id + "\"}", call("getRegistrationID", "{}"));
    }

    @Test
    public void aliasAndTagsAnswerWithTheStoredValues() throws Exception {
        assertEquals("ok null", call("setAlias", "{\"alias\":\"user-1\"}"));
        assertEquals(Collections.singleton("user-1"), service.getAliases());
        // The empty tag is dropped, and the rest come back joined as one sorted, comma-separated
        // string: "sh,vip".
        assertEquals("ok null", call("addTags", "{\"tags\":[\"vip\",\"\",\"sh\"]}"));
        assertEquals("ok {\"tags\":[\"sh,vip\"]}", call("getTags", "{}"));
        assertEquals("ok null", call("deleteTags", "{\"tags\":[\"vip\"]}"));
        assertEquals("ok {\"tags\":[\"sh\"]}", call("getTags", "{}"));
        // An empty deleteTags list is answered ok and leaves getTags reporting a single empty
        // string. An empty addTags list is refused with 10002.
        assertEquals("ok null", call("deleteTags", "{\"tags\":[]}"));
        assertEquals("ok {\"tags\":[\"\"]}", call("getTags", "{}"));
        // An empty alias clears all aliases.
        assertEquals("ok null", call("setAlias", "{\"alias\":\"\"}"));
        assertTrue(service.getAliases().isEmpty());

        // A missing alias or tags parameter gives 10001, with the parameter named in brackets in
        // the message.
        assertEquals("fail 10001 缺少必要的参数:[alias]", call("setAlias", "{}"));
        assertEquals("fail 10002 参数格式不正确:[tags]参数不能为空", call("addTags", "{\"tags\":[]}"));
        assertEquals("fail 10001 缺少必要的参数:[tags]", call("addTags", "{}"));
    }

    @Test
    public void deliveredPushesShowANotificationAndReachThePageAndAnOpenedOneToo() throws Exception {
        // the main page's own listener comes first (GMUActivity.registerPushCallback)
        AbstractPushManager.getInstance().setReceivePushCallBack(new HLPushReceiveCallBack() {
            @Override
            public void onResult(String action, Bundle bundle) {
            }

            @Override
            public void onAction(String action, Bundle bundle) {
            }
        });
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        WebView web = new WebView(page);
        // Ties callback id cb7 to this page's web view under addEventListener, so the deliveries
        // below are evaluated there.
        HSJSCallbackManager.getInstance().getJSCallback(page.getPageId(), "addEventListener", "cb7", web);
        assertEquals("ok null", call("addEventListener", "{}"));

        // pushNotification returns true when the message is delivered. The delivery then runs on
        // the main looper, so the looper is idled before the notification and script are checked.
        assertTrue(service.pushNotification("n1", "标题", "内容", Collections.singletonMap("k", "v")));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("标题", shown.extras.getString(Notification.EXTRA_TITLE));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("LightJSBridge.callbackFromNative(\"cb7\","));
        assertTrue(js, js.contains("\"data\":{\"type\":\"notification\",\"title\":\"标题\",\"body\":\"内容\",\"extras\":{\"k\":\"v\"}}"));

        // A plain message reaches the page with type message and no extras.
        assertTrue(service.pushMessage("m1", "Hi", "Body"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"data\":{\"type\":\"message\",\"title\":\"Hi\",\"body\":\"Body\"}"));

        // Opening a notification from a vendor channel sends a further event of type open to the
        // same listener.
        openFromVendorChannel();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"type\":\"open\""));
    }

    /** A vendor channel opens the notification through MiPushActivity, which relaunches the app. */
    private Intent openFromVendorChannel() {
        Intent open = new Intent(app, MiPushActivity.class)
                .putExtra(MessageReceiver.EXTRA_TITLE, "标题")
                .putExtra(MessageReceiver.EXTRA_CONTENT, "内容")
                .putExtra(MessageReceiver.EXTRA_MAP, "{\"url\":\"gmu://web?startPage=index.html\"}");
        // The activity reads the title, content and extras, and finishes itself. The relaunch
        // intent is then the next started activity.
        MiPushActivity popup = Robolectric.buildActivity(MiPushActivity.class, open).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedNotificationsJumpIsStoredAndTheAppRelaunched() throws Exception {
        Intent relaunch = openFromVendorChannel();
        // The url from the notification's extras is stored under jumpto for the relaunched app.
        assertEquals("gmu://web?startPage=index.html", app.getSharedPreferences("gmu", Context.MODE_PRIVATE).getString("jumpto", ""));
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), relaunch.getComponent());
        // The relaunch targets the package's launch activity and clears the existing task.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void stoppedChannelReceivesNothingUntilStartedAgain() throws Exception {
        AbstractPushManager.getInstance().stopPushService();
        // While the service is stopped, pushMessage returns false. After a restart, delivery works
        // again.
        assertFalse(service.pushMessage("m2", "t", "c"));
        AbstractPushManager.getInstance().startPushService();
        assertTrue(service.pushMessage("m3", "t", "c"));
    }
}
