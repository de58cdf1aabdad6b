/*
 * Checks the logs screen end to end under Robolectric. The activity is built and the main looper
 * drained, then the text it shows is read. Pressing the send button starts a chooser, which is
 * unwrapped to check the mail it carries. The last step reads the file in the external files
 * directory, which ties the two halves together: the attachment must hold exactly the text that
 * was shown.
 */
package sands.mapCoordinates.android.logs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class LogsActivityTest {

    @Test
    public void logsShownAndSentAsAMailAttachment() throws Exception {
        LogsActivity activity = Robolectric.buildActivity(LogsActivity.class).setup().get();
        // Drains queued main-looper work so that text set by posted tasks is already in the view
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the host has no logcat program: the screen shows what readLogcat gives instead
        String shown = ((TextView) activity.findViewById(R.id.logsTextView)).getText().toString();
        assertEquals("No logs available.", shown);

        activity.findViewById(R.id.send_logs_button).performClick();
        // The started activity is a chooser, and the mail intent travels inside it under
        // EXTRA_INTENT, so the started intent itself would not report ACTION_SEND.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@logs.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Map Coordinates v1.0 Test Logs", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is built from a file provider authority and the external_files path name, and
        // its file name must match the file read at the end.
        assertEquals("content://sands.mapCoordinates.android.paidPro.logs.provider/external_files/MapCoordinatesLog.txt",
                attachment.toString());
        File written = new File(activity.getExternalFilesDir(null), "MapCoordinatesLog.txt");
        // Compares the bytes written to the attachment file, decoded with the platform default
        // charset, with the text shown on screen.
        assertEquals(shown, new String(Files.readAllBytes(written.toPath())));
    }
}
