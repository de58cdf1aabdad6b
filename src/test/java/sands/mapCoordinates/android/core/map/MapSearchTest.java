/*
 * Feeds searches into the main screen and checks where the map ends up. A search arrives as an
 * ACTION_SEARCH intent carrying SearchManager.QUERY. It is either built directly by search, or
 * started by the coordinate entry dialog and delivered with newIntent. Coordinate text is parsed,
 * while other text goes to the shadowed geocoder, and because results appear later, waitFor polls
 * the current latitude. The entry-dialog tests also check that the chosen format is remembered and
 * that out-of-range fields keep the dialog open without starting a search.
 */
package sands.mapCoordinates.android.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sands.mapCoordinates.android.core.dialog.CoordinateEntryDialog;
import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class MapSearchTest {

    private static ActivityController<MainProActivity> search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        // Building the activity with this intent makes it handle the query during setup, as a
        // launch from the search UI would.
        return Robolectric.buildActivity(MainProActivity.class, intent).setup();
    }

    private static void waitFor(MapActivity activity, double latitude) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper, until the
        // latitude is within 1e-4 of the target. It returns quietly on timeout and leaves failure
        // to the caller's assertions.
        for (int i = 0; i < 100 && Math.abs(activity.getCurrentLocation().getLatitude() - latitude) > 1e-4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void typedSearchIsShownAndSuggestedLater() throws Exception {
        MainProActivity activity = search("33.8568° S, 151.2153° E").get();
        waitFor(activity, -33.8568);
        assertEquals(151.2153, activity.getCurrentLocation().getLongitude(), 1e-6);

        Cursor suggestions = null;
        // Saved suggestions appear some time after the search, so the provider is queried until it
        // returns rows. Each stale cursor is closed before the next query.
        for (int i = 0; i < 100 && (suggestions == null || suggestions.getCount() == 0); i++) {
            Thread.sleep(20);
            if (suggestions != null) {
                suggestions.close();
            }
            suggestions = activity.getContentResolver().query(Uri.parse(
                    "content://sands.mapCoordinates.paidPro.android.ProSearchSuggestionsProvider/suggestions"),
                    null, null, null, null);
        }
        assertTrue(suggestions.moveToFirst());
        // The suggestion keeps the query exactly as typed.
        assertEquals("33.8568° S, 151.2153° E", suggestions.getString(suggestions.getColumnIndex("query")));
        suggestions.close();
    }

    @Test
    public void addressTextGoesToTheGeocoder() throws Exception {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Pariser Platz, Berlin");
        address.setLatitude(52.516272);
        address.setLongitude(13.377722);
        // The shadow answers every lookup with this list, so the place takes the address line as
        // its name rather than the query.
        GeocoderShadow.addresses = Collections.singletonList(address);
        MainProActivity activity = search("Pariser Platz").get();
        waitFor(activity, 52.516272);
        assertEquals("Pariser Platz, Berlin", activity.getCurrentLocation().getName());

        // nothing found is said
        GeocoderShadow.addresses = Collections.emptyList();
        MainProActivity nothing = search("Nowhere at all").get();
        String notFound = nothing.getString(R.string.location_not_found);
        // An empty geocoder answer leads to the not-found toast, which is waited for the same way
        // waitFor waits for a location.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(notFound); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast(notFound));
    }

    private static Dialog openEntryDialog(MainProActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.enter_coordinates_menu_item);
        shadowOf(Looper.getMainLooper()).idle();
        // This dialog is found in the framework fragment manager from getFragmentManager, not the
        // support one.
        return ((CoordinateEntryDialog) activity.getFragmentManager()
                .findFragmentByTag("enter_coordinates_dialog")).getDialog();
    }

    @Test
    public void enteredCoordinatesAreSearched() throws Exception {
        ActivityController<MainProActivity> controller = Robolectric.buildActivity(MainProActivity.class).setup();
        MainProActivity activity = controller.get();
        Dialog dialog = openEntryDialog(activity);
        ((Spinner) dialog.findViewById(R.id.coordinates_type_spinner)).setSelection(2);
        // Idling after choosing position 2 lets the dialog show the decimal-degree fields before
        // they are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.latitude_dd_edit_text)).setText("-33.8568");
        ((EditText) dialog.findViewById(R.id.longitude_dd_edit_text)).setText("151.2153");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // The dialog does not move the map itself. It starts a search whose query is the two
        // numbers joined by a comma.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, sent.getAction());
        assertEquals("-33.8568,151.2153", sent.getStringExtra(SearchManager.QUERY));
        // newIntent hands the search to the running activity, so the same instance handles it.
        controller.newIntent(sent);
        waitFor(activity, -33.8568);
        assertEquals(151.2153, activity.getCurrentLocation().getLongitude(), 1e-6);

        // the format chosen last is offered again
        assertEquals(2, ((Spinner) openEntryDialog(activity).findViewById(R.id.coordinates_type_spinner))
                .getSelectedItemPosition());
    }

    @Test
    public void entryFieldsOutOfRangeKeepTheDialogOpen() {
        // With the permission already granted no permission request is started, so the final null
        // check sees only what the dialog might start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainProActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        Dialog dialog = openEntryDialog(activity);
        Spinner formats = (Spinner) dialog.findViewById(R.id.coordinates_type_spinner);

        formats.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        EditText latitude = (EditText) dialog.findViewById(R.id.latitude_dd_edit_text);
        // Both fields get errors at these values, so the accepted ranges exclude latitude 90 and
        // longitude -180.
        latitude.setText("90");
        EditText longitude = (EditText) dialog.findViewById(R.id.longitude_dd_edit_text);
        longitude.setText("-180");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertNotNull(latitude.getError());
        assertNotNull(longitude.getError());

        // minutes and seconds run from 0 up to 60; unreadable text is out of range too
        formats.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        EditText minutes = (EditText) dialog.findViewById(R.id.latitude_dms_minutes_edit_text);
        // Minutes of 60 get an error, and "x" cannot be read as a number. Degrees of -89.5 are
        // accepted with no error.
        minutes.setText("60");
        EditText seconds = (EditText) dialog.findViewById(R.id.longitude_dms_seconds_edit_text);
        seconds.setText("x");
        EditText degrees = (EditText) dialog.findViewById(R.id.latitude_dms_degrees_edit_text);
        degrees.setText("-89.5");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertNotNull(minutes.getError());
        assertNotNull(seconds.getError());
        assertEquals(null, degrees.getError());

        // With any field in error the dialog stays showing and no search intent is started.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
