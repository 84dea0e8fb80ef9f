/*
 * Command-line entry point: it passes the optional deep link and screenshot path to StartAppRun
 * through system properties, runs that class with JUnitCore, prints failure traces to stderr and
 * exits with status 0 or 1.
 */
package com.wellebex.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (see README): runs the app under Robolectric, whose only public way into its sandbox is
 * its JUnit runner, so this runs {@link StartAppRun} through JUnitCore.
 * Arguments: [deep-link URI] [screenshot path, default target/start-screen.png].
 */
public final class StartApp {
    public static void main(String[] args) {
        // An empty first argument means no deep link, so a screenshot path can still be given.
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("start.uri", args[0]);
        }
        System.setProperty("start.png", args.length > 1 ? args[1] : "target/start-screen.png");
        Result result = new JUnitCore().run(StartAppRun.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
