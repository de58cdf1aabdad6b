/*
 * Checks ErrorReporter's log format and the crash handler the application installs. Each report is
 * logged under the ss_AppInitializer tag; logged() gathers those lines and confirms the alert was
 * also shown as a toast. The second half swaps in a recording default handler and reruns the
 * application's onCreate, which installs its own handler over the recording one. It then checks
 * that an uncaught exception is reported and handed on unchanged.
 */
package sands.mapCoordinates.android.appinit;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sands.mapCoordinates.android.core.ErrorReporter;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    /** The reporter's log lines as "type message"; asserts that the alert starting so was also shown as a toast. */
    private static String logged(String alertStart) {
        // Runs posted main-thread work first, so any report handled on the main thread has logged
        // and shown its toast before the lines are read.
        shadowOf(Looper.getMainLooper()).idle();
        String lines = "";
        boolean alertShown = false;
        // other tests' background look-ups may log under the same tag meanwhile: look for ours
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ss_AppInitializer")) {
            lines += item.type + " " + item.msg + "\n";
            // Messages carry HTML line breaks, and Html.fromHtml turns each <br> into a newline,
            // so the toast is looked up by that converted text.
            alertShown |= item.msg.startsWith(alertStart) && ShadowToast.showedToast(Html.fromHtml(item.msg).toString());
        }
        assertTrue(lines, alertShown);
        return lines;
    }

    @Test
    public void eventsMessagesAndExceptionsAreLoggedAndAnUncaughtOneIsHandedOn() {
        ErrorReporter reporter = ErrorReporter.getInstance();
        reporter.logTagged("AboutUsActivity", "rateUs", "launch store");
        reporter.logMessage("coordinates_type", "DD");
        reporter.reportWithMessage("Failed", new IllegalStateException("bad", new RuntimeException("cause")), false);
        String lines = logged("Failed<br>bad<br>java.lang.IllegalStateException: bad<br>");
        // Log.INFO is 4 and Log.ERROR is 6, so a line reads, for example, "4 coordinates_type:
        // DD". logTagged joins its three parts with " / ", and logMessage writes "key: value".
        assertTrue(lines, lines.contains(Log.INFO + " AboutUsActivity / rateUs / launch store\n"));
        assertTrue(lines, lines.contains(Log.INFO + " coordinates_type: DD\n"));
        assertTrue(lines, lines.contains(" Caused by: java.lang.RuntimeException: cause"));
        assertTrue(lines, lines.contains(Log.ERROR + " exception\n"));

        // the crash handler reports and hands the exception on to the one it replaced
        final List<Throwable> handedOn = new ArrayList<>();
        // The handler present before the test is saved here and restored in the finally block, so
        // later tests in the same JVM keep it.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
            RuntimeEnvironment.getApplication().onCreate();
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            logged("SSApplication exception: <br>crash<br>java.lang.RuntimeException: crash");
            // assertSame requires that the very same throwable object reached the replaced
            // handler, not just one with an equal message.
            assertSame(crash, handedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
    }
}
