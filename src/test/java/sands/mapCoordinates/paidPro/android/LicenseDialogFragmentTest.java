/*
 * Drives the license dialog that the main screen shows when the license check ends refused.
 * start() builds the activity, drains the looper and takes the first started activity off the
 * queue, so later reads of started activities see only what the dialog buttons start. Buy must
 * open the store listing without finishing, and Quit must finish. Retry on a retry-code dialog
 * must check again and put a new buy dialog in place. The dialog is looked up by fragment tag on
 * each use, so a replacement is always found.
 */
package sands.mapCoordinates.paidPro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseDialogFragmentTest {

    private static MainProActivity start() {
        MainProActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).getNextStartedActivity(); // the location permission request
        return activity;
    }

    private static AlertDialog shown(MainProActivity activity) {
        // Looks the fragment up by tag on every call, so after a retry it returns whichever dialog
        // fragment now holds that tag.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("license_dialog")).getDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers may post work, and draining the looper makes started activities and
        // finishing visible to the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyOpensTheStoreListingAndQuitClosesTheScreen() {
        MainProActivity activity = start();
        press(shown(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=sands.mapCoordinates.android.paidPro",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        // A new activity gives a new dialog for the Quit case.
        activity = start();
        press(shown(activity), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedGivesTheBuyDialogAndRetryChecksAgain() {
        MainProActivity activity = start();
        AlertDialog refused = shown(activity);
        assertEquals("This application is not licensed. Please buy it from the store.", shadowOf(refused).getMessage());
        assertEquals("Buy", refused.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Quit", refused.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // the retry code (Policy.RETRY)
        LicenseDialogFragment.newInstance(291).show(activity.getSupportFragmentManager(), "license_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog retry = shown(activity);
        assertEquals("The license could not be checked. Please check your connection and retry.", shadowOf(retry).getMessage());
        assertEquals("Retry", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Quit", retry.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // Retry asks the licence server again, which refuses again: no store listing, a new buy dialog
        press(retry, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = shown(activity);
        // A different instance shows that Retry led to a second refused check and a new dialog.
        assertNotSame(retry, again);
        assertTrue(again.isShowing());
        assertEquals("Buy", again.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Null here shows that Retry did not open the store listing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
