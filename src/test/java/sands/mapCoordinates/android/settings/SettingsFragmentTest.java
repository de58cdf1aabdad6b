/*
 * Exercises the settings screen through its UI. open() builds SettingsActivity, drains the main
 * looper and fetches the fragment placed in the content container. choose() drives a list
 * preference by clicking a row and then an entry of the dialog that row opens. The tests check
 * that the preference keys exist, and that list summaries and the int copies kept under separate
 * keys follow the stored strings. They also check that the map screen picks up a change on resume,
 * and that the location switch asks for fine location and turns off when refused. Default shared
 * preferences are the state the screen and the map activity share.
 */
package sands.mapCoordinates.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private static SettingsFragment open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if no fragment sits in R.id.content, and the cast fails only if a fragment
        // of another type is there.
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps a row of the settings list, then an entry of the list dialog it opens. */
    private static void choose(SettingsFragment fragment, int row, int entry) {
        ((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, row, 0);
        // The 100 ms idles give the dialog time to appear, and give the click's posted work time
        // to run before the next step reads state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void everyPreferenceShowsAndTheMapFollowsAChange() {
        // The map activity is set up and paused before the settings change, so that resuming it
        // later shows whether it rereads the preferences.
        ActivityController<MainProActivity> map = Robolectric.buildActivity(MainProActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        map.pause();

        SettingsFragment fragment = open();
        String[] keys = {"coordinates_type", "mgrs_precision", "measure_unit_types", "time_zone_options",
                "locations_preference", "always_show_current_location_on_map", "show_address_bar",
                "show_date_time_bar", "show_ruler", "show_altitude", "show_altitude_label",
                "show_favorites_on_map", "show_alias_dialog"};
        for (String key : keys) {
            // Passing the key as the assertion message names the missing preference when this
            // fails.
            assertNotNull(key, fragment.findPreference(key));
        }
        // screenshot sharing only on a rooted device
        assertNull(fragment.findPreference("screenshot_share"));
        // With test-keys in the build tags the screen offers screenshot sharing. A newly opened
        // fragment is asked, not the one already open, because the preference list is built when
        // the screen opens.
        ShadowBuild.setTags("release-keys,test-keys");
        assertNotNull(open().findPreference("screenshot_share"));

        // Row 0 is the coordinate type list, and entry 2 gives the decimal "Latitude … Longitude"
        // form, checked below at the map's 0,0 position.
        choose(fragment, 0, 2);
        map.resume();
        assertEquals("Latitude  0.0    Longitude  0.0",
                ((TextView) map.get().findViewById(R.id.coordinates_text_view)).getText().toString());
    }

    @Test
    public void listSummariesAndTheIntCopiesTheMapReads() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication());
        // stored choices show when the screen opens
        preferences.edit().putString("coordinates_type", "3").putString("mgrs_precision", "2")
                .putString("measure_unit_types", "4").putString("time_zone_options", "2").commit();
        SettingsFragment fragment = open();
        assertEquals("MGRS", fragment.findPreference("coordinates_type").getSummary());
        assertEquals("1 km", fragment.findPreference("mgrs_precision").getSummary());
        assertEquals("Miles", fragment.findPreference("measure_unit_types").getSummary());
        assertEquals("Time zone of the map location", fragment.findPreference("time_zone_options").getSummary());
        // MGRS precision is enabled while the coordinate type is MGRS ("3"), and becomes disabled
        // once GEOREF is chosen further down.
        assertTrue(fragment.findPreference("mgrs_precision").isEnabled());
        assertEquals(3, preferences.getInt("decimal_coordinates", -1));
        assertEquals(2, preferences.getInt("mgrs_precision_pref", -1));
        assertEquals(4, preferences.getInt("measure_unit", -1));
        assertEquals(2, preferences.getInt("time_zone_pref", -1));

        // choices made on the screen
        choose(fragment, 1, 2);
        // Row 1, entry 2 stores the precision whose int copy is 3 and whose label is "100 m", so
        // for this list the entry index and the stored value differ by one.
        assertEquals("100 m", fragment.findPreference("mgrs_precision").getSummary());
        assertEquals(3, preferences.getInt("mgrs_precision_pref", -1));
        choose(fragment, 0, 6);
        // Entry 6 of the coordinate type list becomes int 6, shown as GEOREF.
        assertEquals("GEOREF", fragment.findPreference("coordinates_type").getSummary());
        assertEquals(6, preferences.getInt("decimal_coordinates", -1));
        assertFalse(fragment.findPreference("mgrs_precision").isEnabled());
        choose(fragment, 2, 2);
        // For the measure unit (row 2, entry 2) and the time zone (row 3, entry 1) the entry index
        // and the int copy are equal.
        assertEquals("Marine (nautical miles)", fragment.findPreference("measure_unit_types").getSummary());
        assertEquals(2, preferences.getInt("measure_unit", -1));
        choose(fragment, 3, 1);
        assertEquals("GMT", fragment.findPreference("time_zone_options").getSummary());
        assertEquals(1, preferences.getInt("time_zone_pref", -1));
    }

    @Test
    public void alwaysShowLocationAsksForThePermissionAndARefusalTurnsItOff() {
        SettingsFragment fragment = open();
        // the Locations screen, then its first row
        ((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, 4, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        SwitchPreference always = (SwitchPreference) fragment.findPreference("always_show_current_location_on_map");
        // The switch is checked at once, before any answer to the permission request, and the
        // recorded request is for fine location.
        assertTrue(always.isChecked());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(fragment.getActivity()).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 1 with a denied result is handed straight to the activity, which must pass
        // it on so that the switch unchecks. Reading the stored boolean with default true makes a
        // missing key fail the assertion too.
        fragment.getActivity().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(always.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                .getBoolean("always_show_current_location_on_map", true));
    }
}
