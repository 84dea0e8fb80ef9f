package com.wellebex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, as Android does it: starts the activities the app
 * asks for (launch intent, startActivity, startActivityForResult), gives the top one window focus, destroys
 * finished ones and hands their result back to the caller, and lets the main looper's clock run.
 */
public final class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** activity started for a result -> {caller, request intent} */
    private final java.util.Map<ActivityController<? extends Activity>, Object[]> callers = new java.util.HashMap<>();

    /** The intent Android's launcher sends. */
    public Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the activity the intent names (resolved through the manifest) on top. */
    public Activity start(Intent intent) throws ClassNotFoundException {
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        // no collector in these runs: the analytics script address (ubasjssdk) points at loopback, not the code's fallback
        app.getSharedPreferences("hybrid-preferences", 0).edit().putString("ubasjssdk", "http://127.0.0.1/countly/countly.js").commit();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
        Activity previous = top();
        if (previous != null) {
            controllerOf(previous).pause();
        }
        running.add(controller);
        controller.setup();
        if (!controller.get().isFinishing()) {
            controller.windowFocusChanged(true);
        }
        return controller.get();
    }

    /** Runs the app (100 ms of clock per step, worker threads in real time) until cond holds or 20 s pass. */
    public boolean runUntil(BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            step();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }

    /** Runs the app for ms of clock and of real time (the app's own code reads System.currentTimeMillis). */
    public void runFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        for (long t = 0; t < ms; t += 100) {
            step();
        }
        Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
    }

    public void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            // the for-result list holds the same starts in the same order, with their request codes
            Activity caller = top();
            ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
            start(started);
            if (forResult != null && forResult.requestCode >= 0) {
                callers.put(running.get(running.size() - 1), new Object[] {caller, forResult.intent});
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
            if (c.get().isFinishing()) {
                finished(c);
            }
        }
    }

    private void finished(ActivityController<? extends Activity> c) {
        running.remove(c);
        c.pause().stop().destroy();
        Object[] caller = callers.remove(c);
        if (caller != null) {
            ShadowActivity child = shadowOf(c.get());
            shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], child.getResultCode(), child.getResultIntent());
        }
        Activity top = top();
        if (top != null && !top.isFinishing()) {
            controllerOf(top).resume().windowFocusChanged(true);
        }
    }

    /** The user leaves for another app and comes back: the top activity stops, then starts again. */
    public void leaveAndReturn() {
        ActivityController<? extends Activity> c = running.get(running.size() - 1);
        c.pause().stop();
        c.restart().resume().windowFocusChanged(true);
    }

    /** Whether an activity of this class is running (started and not finished). */
    public boolean running(Class<? extends Activity> c) {
        for (ActivityController<? extends Activity> a : running) {
            if (c.isInstance(a.get())) {
                return true;
            }
        }
        return false;
    }

    /** The activity on top of the stack (the one the user sees), or null. */
    public Activity top() {
        return running.isEmpty() ? null : running.get(running.size() - 1).get();
    }


    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : running) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new IllegalStateException(a + " is not running");
    }

    /** All windows on screen: activity windows and overlays the app added through the WindowManager. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** First visible view in any window that passes the test. */
    public static View find(java.util.function.Predicate<View> test) {
        for (View w : windows()) {
            View v = find(w, test);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, java.util.function.Predicate<View> test) {
        if (!v.isShown()) {
            return null;
        }
        if (test.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), test);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    public static View findText(CharSequence text) {
        return find(v -> v instanceof TextView && text.toString().equals(String.valueOf(((TextView) v).getText())));
    }

    /** The visible view tree of every window: class, id name, text, size. */
    public static String describe() {
        StringBuilder sb = new StringBuilder();
        for (View w : windows()) {
            describe(w, "", sb);
        }
        return sb.toString();
    }

    /** The visible view tree of one window. */
    public static String describe(View window) {
        StringBuilder sb = new StringBuilder();
        describe(window, "", sb);
        return sb.toString();
    }

    private static void describe(View v, String indent, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        sb.append(indent).append(v.getClass().getName());
        if ((v.getId() >>> 24) == 0x7f || (v.getId() >>> 24) == 0x01) {
            sb.append(" id/").append(v.getResources().getResourceEntryName(v.getId()));
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
            }
        }
    }

    /** Draws the top activity's window into a PNG (real pixels under @GraphicsMode(NATIVE)). */
    public void screenshot(String path) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step with System.exit blocked; returns the exit status the app asked for, or null. */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Step step) throws Exception {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            step.run();
            return null;
        } catch (SecurityException e) {
            return Integer.valueOf(e.getMessage().substring(5));
        } finally {
            System.setSecurityManager(before);
        }
    }
}
