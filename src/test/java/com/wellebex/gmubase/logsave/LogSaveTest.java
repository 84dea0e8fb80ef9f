/*
 * Checks that log lines flagged to be kept reach an hourly log file under the app's files
 * directory once a minute-tick broadcast is handled, and that a line flagged false does not. The
 * file path is rebuilt from the current date and hour.
 */
package com.wellebex.gmubase.logsave;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.utils.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LogSaveTest {

    @Test
    public void savedLinesReachTheHourlyLogFileOnTheMinuteTick() throws Exception {
        Application app = CoreTestSupport.startCore();
        // Clears LogManager's static instance field so that this run gets a fresh one, created
        // against the core that was just started.
        CoreTestSupport.set(LogManager.class, "instance", null);

        LogUtils.e("Pay", "card refused", true);
        LogUtils.e("Pay", "not kept", false);
        LogUtils.d("Pay", "retrying", new IllegalStateException("gateway timeout"), true);
        // Logcat output under the tag is checked as well; its first entry ends with the message
        // text.
        assertTrue(ShadowLog.getLogsForTag("Pay").get(0).msg.endsWith("card refused"));

        // Idling the main looper runs the tick receiver before the file is read, which is when the
        // saved lines get written.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        // The date is taken after the tick, so a run that crosses the top of the hour would look
        // in the wrong file.
        Date now = new Date();
        File log = new File(app.getFilesDir(), "logs/file/" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)
                + "/" + new SimpleDateFormat("HH", Locale.US).format(now) + ".log");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("[ERROR]") && text.contains("card refused"));
        // The throwable follows the message after " : ", and its stack lines are joined with "
        // <br> " plus a tab.
        assertTrue(text, text.contains("retrying : java.lang.IllegalStateException: gateway timeout <br> \tat "));
        assertFalse(text.contains("not kept"));
    }
}
