/*
 * Runs the app once for StartApp rather than for the test suite. It builds either the launcher
 * intent or an ACTION_VIEW intent limited to this app's package, starts it, then polls
 * host.runUntil, acting as the user on each round: it accepts a live privacy page and taps Next
 * when the permission tip shows. Polling stops once the target screen is up. Without a URI that is
 * the main page without its splash overlay; with one, any page above a running GMUActivity. It
 * then prints the top activity's view tree and writes the screenshot to the start.png path.
 */
package com.wellebex.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.privacygmu.PrivacyWebGmuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * One run of the app for {@link StartApp} (not a test: Surefire runs *Test classes only). Starts the app as
 * Android does: the launcher intent, or with a URI the deep link (ACTION_VIEW); the user accepts the privacy
 * page and taps Next on the permission tip; runs until the main page shows, then prints the screen and
 * writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppRun {

    @Test
    public void run() throws Exception {
        // The permissions are granted up front, since the simulated user only answers the app's
        // own privacy page and permission tip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        String uri = System.getProperty("start.uri");
        Intent intent = uri == null ? host.launchIntent()
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("start: " + intent);
        host.start(intent);
        boolean shown = host.runUntil(() -> {
            PrivacyWebGmuFragment privacy = fragment(host.top(), PrivacyWebGmuFragment.class);
            // The isFinishing check keeps dismiss from being called again on a page that is
            // already closing while polling continues.
            if (privacy != null && !privacy.getActivity().isFinishing()) {
                System.out.println("user: accepts the privacy page");
                privacy.dismiss("{}");
            }
            View next = AppHost.findText("下一步");
            if (next != null) {
                System.out.println("user: taps Next on the permission tip");
                next.performClick();
            }
            // a deep link's page opens over the main page
            return uri == null ? mainPageShown(host) : host.running(GMUActivity.class) && !(host.top() instanceof GMUActivity);
        });
        assertTrue("the main page did not show", shown);
        Activity top = host.top();
        System.out.println("screen: " + top.getClass().getName());
        System.out.print(AppHost.describe(top.getWindow().getDecorView()));
        host.screenshot(System.getProperty("start.png"));
        System.out.println("screenshot: " + System.getProperty("start.png"));
    }

    /** The main page is on top and its splash overlay (a window-sized image over the page) is gone. */
    static boolean mainPageShown(AppHost host) {
        if (!(host.top() instanceof GMUActivity)) {
            return false;
        }
        ViewGroup base = ((GMUActivity) host.top()).getBaseLayout();
        // The overlay is taken to be the base layout's last child. For example, with a base height
        // of 1280 and a last ImageView of height 1280 the result is false; once that view is
        // removed or shorter, true. With no children getChildAt(-1) gives null, which is not an
        // ImageView, so the page counts as shown.
        View last = base.getChildAt(base.getChildCount() - 1);
        return !(last instanceof ImageView && last.getHeight() == base.getHeight());
    }

    /**
     * Unlike StartTest.fragment, this also returns hidden fragments; the first match in the
     * manager's list wins, and screens that are not a FragmentActivity give null.
     */
    static <T> T fragment(Activity activity, Class<T> c) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (c.isInstance(f)) {
                    return c.cast(f);
                }
            }
        }
        return null;
    }
}
