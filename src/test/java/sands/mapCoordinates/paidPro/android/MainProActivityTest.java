/*
 * Smoke test of the paid main screen. After setup and a drained main looper, the toolbar and the
 * drawer exist and the map fragment field holds a MeasureMapFragment. The dialog fragment under
 * the license tag is showing a non-empty message, because the license check ends refused here.
 */
package sands.mapCoordinates.paidPro.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sands.mapCoordinates.android.appinit.MeasureMapFragment;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class MainProActivityTest {

    @Test
    public void startShowsMapScreenAndRefusedLicenceDialog() {
        MainProActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        // Draining lets the license check's posted work show the dialog before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertTrue(activity.mapFragment instanceof MeasureMapFragment);

        DialogFragment licence = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("license_dialog");
        AlertDialog dialog = (AlertDialog) licence.getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().length() > 0);
    }
}
