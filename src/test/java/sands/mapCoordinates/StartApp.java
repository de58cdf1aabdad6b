/*
 * Launches the paid activity under Robolectric with SSGPSApplication as the application and lets
 * queued main-thread work run. It then prints the application class, the activity class, the
 * toolbar title, the map fragment type, each visible info line, and the license dialog's title and
 * message. It asserts nothing; the printed output is its only result.
 */
package sands.mapCoordinates;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.paidPro.android.SSGPSApplication;
import sands.mapCoordinates.res.R;

/**
 * Starts the app as the manifest names it (README: start command) and prints its first screen.
 * Not part of the test run (pom: surefire excludes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SSGPSApplication.class)
public class StartApp {

    @Test
    public void start() {
        MainProActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, such as fragment transactions, so
        // the license dialog fragment and the info lines exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Map: " + activity.mapFragment.getClass().getSimpleName());
        int[] lines = {R.id.address_text_view, R.id.coordinates_text_view, R.id.altitude_text_view,
                R.id.date_time_text_view, R.id.measure_text_view};
        // Lines that are hidden or gone are skipped, so the printed list changes with what the
        // first screen currently shows.
        for (int id : lines) {
            TextView line = (TextView) activity.findViewById(id);
            if (line.getVisibility() == View.VISIBLE) {
                System.out.println("Line: " + line.getText());
            }
        }
        // If no fragment carries the license_dialog tag at this point, this throws a
        // NullPointerException and ends the run.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("license_dialog")).getDialog();
        // The cast succeeds only if the dialog is a framework AlertDialog, the type that
        // ShadowAlertDialog shadows.
        ShadowAlertDialog shadow = shadowOf((android.app.AlertDialog) dialog);
        System.out.println("Dialog: " + shadow.getTitle() + " - " + shadow.getMessage());
    }
}
