/*
 * Robolectric tests that start the pro map screen and drive it through its options menu, its
 * provider icon, its crash handler and its marker drag listeners. Each test then checks which map
 * fragment is shown, which map type each provider holds and what was written to the default shared
 * preferences. setUp empties the shared provider list and sets both providers' index to -1, so
 * each test starts the way a new process would. start builds the activity and drains the main
 * looper, and chooseMapType opens the map type menu and clicks a row of its list dialog.
 */
package sands.mapCoordinates.android.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sands.mapCoordinates.android.NavigationDrawerController;
import sands.mapCoordinates.android.appinit.MeasureMapFragment;
import sands.mapCoordinates.android.core.fragment.MapFragment;
import sands.mapCoordinates.android.core.fragment.OsmMapProvider;
import sands.mapCoordinates.android.google.GoogleMapProvider;
import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // These default preferences are the ones the app reads and writes here, so tests seed
        // crash flags and the provider index in them before start and read them back afterwards.
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the provider list is built by the first map screen of a process
        NavigationDrawerController.mapProviders.clear();
        // the providers read their saved map type once per process
        OsmMapProvider.INSTANCE.setIndex(-1);
        GoogleMapProvider.INSTANCE.setIndex(-1);
    }

    private static MainProActivity start() {
        // setup() drives the activity through create, start, resume and visible, and the idle
        // after it runs work posted during those steps, so assertions see the finished screen.
        MainProActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void chooseMapType(MainProActivity activity, int index) {
        shadowOf(activity).clickMenuItem(R.id.map_type_menu_item);
        // The menu item is expected to show an AlertDialog whose ListView holds the map types; the
        // latest dialog is taken from the shadow registry.
        ListView types = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // index is a list position, not a map type constant: in googleMapTypesAndStreetView,
        // position 1 gives the GoogleMap a mapType of 2.
        shadowOf(types).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondGoogleCrashInARowSwitchesToOsm() {
        // The crash flag plus a count of 1 means the previous start also followed a crash, so this
        // start is the second crash in a row.
        preferences.edit().putBoolean("GoogleMapsCrash", true).putInt("google_maps_crashed_twice", 1).commit();
        MainProActivity activity = start();
        // MapFragment is the core fragment class, the one whose mapView is an osmdroid MapView in
        // the OSM test, so this shows the switch away from Google.
        assertTrue(activity.mapFragment instanceof MapFragment);
        assertEquals(activity.getString(R.string.google_maps_crashed), ShadowToast.getTextOfLatestToast());
        // Both the flag and the counter are reset after the switch, so a later Google start counts
        // from zero again.
        assertFalse(preferences.getBoolean("GoogleMapsCrash", true));
        assertEquals(0, preferences.getInt("google_maps_crashed_twice", -1));
    }

    @Test
    public void googleMapsCrashIsFlaggedAndTheMapScreenRestarted() {
        IllegalStateException crash = new IllegalStateException("map died");
        // The top stack frame names a GoogleMap method, which is what marks the exception as a
        // Google Maps crash; the message does not matter.
        crash.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.google.android.gms.maps.GoogleMap", "addMarker", "GoogleMap.java", 1)});
        try {
            // The app's default handler is called directly instead of throwing, so the test thread
            // survives the simulated crash.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        } catch (NullPointerException handedOn) {
            // a device's process has a handler before the app's to hand the crash on to; this JVM has none
        }
        assertTrue(preferences.getBoolean("GoogleMapsCrash", false));
        // Besides the flag, the handler starts the map screen again, seen as the next started
        // activity.
        assertEquals(MainProActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crashCounterCountsOnlyCrashesInARow() {
        preferences.edit().putBoolean("GoogleMapsCrash", true).commit();
        // A single flagged crash with no counter keeps the Google fragment (MeasureMapFragment)
        // and moves the counter from nothing to 1.
        assertTrue(start().mapFragment instanceof MeasureMapFragment);
        assertEquals(1, preferences.getInt("google_maps_crashed_twice", -1));

        // a start without a crash in between starts counting again
        NavigationDrawerController.mapProviders.clear();
        // A false flag means the last run ended without a crash, so the counter goes back to 0 and
        // Google stays in use.
        preferences.edit().putBoolean("GoogleMapsCrash", false).commit();
        assertTrue(start().mapFragment instanceof MeasureMapFragment);
        assertEquals(0, preferences.getInt("google_maps_crashed_twice", -1));
    }

    @Test
    public void providerIconTapSwitchesTheMapAndIsKept() {
        MainProActivity activity = start();
        activity.findViewById(R.id.second_map_provider_image_view_id).performClick();
        // The switch runs as delayed work, so the looper is advanced 500 ms of simulated time
        // instead of just idled.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(activity.mapFragment instanceof MapFragment);
        // Index 1 is the OSM provider's position, and it is persisted under this key so the next
        // start opens it.
        assertEquals(1, preferences.getInt("current_map_provider_index_pref_key", 0));
    }

    @Test
    public void googleMapTypesAndStreetView() {
        MainProActivity activity = start();
        // The fragment's private GoogleMap is read by reflection so its mapType field can be
        // checked after each menu choice.
        GoogleMap map = ReflectionHelpers.getField(activity.mapFragment, "mapView");
        chooseMapType(activity, 1);
        assertEquals(2, (int) ReflectionHelpers.getField(map, "mapType"));
        assertEquals(1, GoogleMapProvider.INSTANCE.getMapTypeIndex());

        // street view is not to be had: its dialog puts the type back
        chooseMapType(activity, 4);
        AlertDialog unavailable = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.temporary_unavailable_streetview),
                shadowOf(unavailable).getMessage().toString());
        unavailable.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog is confirmed, the type from position 1 is still in force: mapType 2 and
        // index 1.
        assertEquals(2, (int) ReflectionHelpers.getField(map, "mapType"));
        assertEquals(1, GoogleMapProvider.INSTANCE.getMapTypeIndex());
    }

    @Test
    public void osmMapTypesAndDraggedPin() {
        // Provider 1 is OSM, and saved OSM type index 3 selects the USGS satellite tile source
        // asserted below.
        preferences.edit().putInt("current_map_provider_index_pref_key", 1).putInt("map_type_index_osm", 3).commit();
        MainProActivity activity = start();
        MapView mapView = ReflectionHelpers.getField(activity.mapFragment, "mapView");
        // the type chosen before
        assertEquals("USGS National Map Sat", mapView.getTileProvider().getTileSource().name());
        chooseMapType(activity, 1);
        // Position 1 puts a TilesOverlay at the bottom of the overlay list, index 0.
        assertTrue(mapView.getOverlays().get(0) instanceof TilesOverlay);
        chooseMapType(activity, 1);
        chooseMapType(activity, 2);
        // Choosing position 1 again and then 2 leaves the fragment's tilesOverlay out of the
        // overlays, and the provider records index 2.
        assertFalse(mapView.getOverlays().contains(ReflectionHelpers.getField(activity.mapFragment, "tilesOverlay")));
        assertEquals(2, OsmMapProvider.INSTANCE.getMapTypeIndex());

        // the pin dragged somewhere else takes the place along
        org.osmdroid.views.overlay.Marker pin = ReflectionHelpers.getField(activity.mapFragment, "currentLocationMarker");
        pin.setPosition(new GeoPoint(48.8584, 2.2945));
        org.osmdroid.views.overlay.Marker.OnMarkerDragListener drag = ReflectionHelpers.getField(pin, "mOnMarkerDragListener");
        // The drag end callback is called directly on the moved pin, as a finished drag would, and
        // the activity's current location follows the pin.
        drag.onMarkerDragEnd(pin);
        assertEquals(48.8584, activity.getCurrentLocation().getLatitude(), 1e-9);
    }

    @Test
    public void osmFragmentAddedWithoutContainerMakesNoView() {
        MainProActivity activity = start();
        sands.mapCoordinates.android.core.fragment.MapFragment headless = new sands.mapCoordinates.android.core.fragment.MapFragment();
        // A fragment added with no container id is created without a view; the test passes only if
        // adding and removing it throws nothing and getView stays null.
        activity.getFragmentManager().beginTransaction().add(headless, "headless").commitNow();
        activity.getFragmentManager().beginTransaction().remove(headless).commitNow();
        assertEquals(null, headless.getView());
    }

    @Test
    public void googlePinDragMovesTheCoordinates() {
        MainProActivity activity = start();
        GoogleMap map = ReflectionHelpers.getField(activity.mapFragment, "mapView");
        Marker pin = ReflectionHelpers.getField(activity.mapFragment, "currentLocationMarker");
        pin.setPosition(new LatLng(-33.8568, 151.2153));
        GoogleMap.OnMarkerDragListener drag = ReflectionHelpers.getField(map, "onMarkerDragListener");
        // For Google the in-progress onMarkerDrag callback already moves the coordinates, unlike
        // OSM where the end of the drag does.
        drag.onMarkerDrag(pin);
        assertEquals(-33.8568, activity.getCurrentLocation().getLatitude(), 1e-9);
    }
}
