package com.wellebex.webgmu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.plugin.WellebexJSBridge;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Opens web pages as the app does and calls their bridge as the page's script does. */
public final class WebTestSupport {
    private WebTestSupport() {
    }

    /** GmuManager.openGmu from a host activity, then the page activity it starts. */
    public static FragmentActivity open(String gmuUrl) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GmuManager.getInstance().openGmu(host, gmuUrl);
        return startNext(host);
    }

    /** Builds the activity that `from` started last. */
    public static FragmentActivity startNext(android.app.Activity from) {
        // Takes the next started intent off the shadow and builds an activity of the class named
        // by its component. It then idles so that work posted during creation is done.
        Intent intent = shadowOf(from).getNextStartedActivity();
        FragmentActivity page = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        idle();
        return page;
    }

    @SuppressWarnings("unchecked")
    private static Class<FragmentActivity> classOf(Intent intent) {
        try {
            return (Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an AssertionError rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first fragment of the given type held by the support fragment manager; fails the
     * test if there is none.
     */
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
    }

    public static void idle() {
        // Runs every main looper task that is due now; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's own address (CommonWebFragment.mUrl / WebGmuActivity.mUrl), which script loads do not change. */
    public static String url(Object page) {
        // Walks from the page's own class up through its superclasses, because mUrl may be
        // declared on any of them. The first mUrl found is read, and if none exists the test
        // fails.
        for (Class<?> c = page.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("mUrl");
                f.setAccessible(true);
                return (String) f.get(page);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no mUrl");
    }

    public static WellebexJSBridge bridge(WebView webView) {
        return (WellebexJSBridge) shadowOf(webView).getJavascriptInterface("hsbridge");
    }

    /** LightJSBridge.call(action, params, cb) as the page makes it; returns the script the reply evaluates. */
    public static String call(WebView webView, String action, String params) {
        // The reply is posted to the main looper, so lastScript idles before reading it. The
        // callback id is always hsbcb_1.
        bridge(webView).exec(webView.getUrl(), action, "hsbcb_1", params);
        return lastScript(webView);
    }

    public static String lastScript(WebView webView) {
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
