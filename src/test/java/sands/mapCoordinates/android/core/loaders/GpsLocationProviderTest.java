/*
 * Covers GpsLocationProvider: the rules by which a new fix replaces the current one, and the
 * 30-second timeout that falls back to the last known GPS fix or shows the no-signal dialog. It
 * also covers a network fix waiting for GPS, the permission request, and the dialogs for disabled
 * providers. Each test sets permission and provider state on the shadowed LocationManager before
 * building MainProActivity, which starts location requests on its own. Dialogs are found through
 * their fragment tags.
 */
package sands.mapCoordinates.android.core.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sands.mapCoordinates.android.core.map.MapActivity;
import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationProviderTest {

    /**
     * The application's LocationManager, fetched afresh for each test; its shadow holds the
     * enabled providers, last known fixes and registered listeners.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() {
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Every fix sits at 45, 25; tests change the latitude when they need to tell which fix reached
     * the activity.
     */
    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(45);
        location.setLongitude(25);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * Permission and provider state must be set before the activity is built, because building it
     * already starts the location request; the idle then runs what that start posted.
     */
    private MapActivity startActivity(boolean gps, boolean network) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        MapActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Dialog shownDialog(MapActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has that tag, which the tests use to check that a dialog
        // never appeared.
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void bestFixRules() {
        GpsLocationProvider provider = new GpsLocationProvider(startActivity(true, true));
        // now is 1e9 ms, and the old fix is from GPS with accuracy 20 m; each case below moves
        // time, provider or accuracy away from it.
        long now = 1_000_000_000L;
        Location old = fix(LocationManager.GPS_PROVIDER, now, 20);

        assertTrue(provider.isBetterLocation(null, old));
        assertFalse(provider.isBetterLocation(old, null));
        // more than two minutes newer wins, more than two minutes older loses, whatever the accuracy
        assertTrue(provider.isBetterLocation(old, fix(LocationManager.NETWORK_PROVIDER, now + 120_001, 900)));
        assertFalse(provider.isBetterLocation(old, fix(LocationManager.GPS_PROVIDER, now - 120_001, 1)));
        // within two minutes: accuracy first
        assertTrue(provider.isBetterLocation(old, fix(LocationManager.NETWORK_PROVIDER, now - 1000, 10)));
        assertTrue(provider.isBetterLocation(old, fix(LocationManager.NETWORK_PROVIDER, now + 1000, 20)));
        // newer and somewhat less accurate: only from the same provider
        assertTrue(provider.isBetterLocation(old, fix(LocationManager.GPS_PROVIDER, now + 1000, 100)));
        assertFalse(provider.isBetterLocation(old, fix(LocationManager.NETWORK_PROVIDER, now + 1000, 100)));
        // far less accurate loses even from the same provider
        assertFalse(provider.isBetterLocation(old, fix(LocationManager.GPS_PROVIDER, now + 1000, 300)));
    }

    @Test
    public void noFixIn30SecondsGivesTheLastKnownOneOrTheNoSignalDialog() {
        MapActivity activity = startActivity(true, false);
        Location lastKnown = fix(LocationManager.GPS_PROVIDER, System.currentTimeMillis(), 15);
        lastKnown.setLatitude(48.2);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);
        // 31 s passes the 30-second wait with no fix delivered, so the provider falls back to the
        // last known GPS fix at latitude 48.2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(48.2, activity.getCurrentLocation().getLatitude(), 1e-9);

        // no last known fix: the no-signal dialog
        MapActivity second = startActivity(true, false);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(shownDialog(second, "show_no_gps_signal_dialog").isShowing());
    }

    @Test
    public void networkFixWaitsForGpsUntilTimeout() {
        MapActivity activity = startActivity(true, true);
        GpsLocationProvider provider = new GpsLocationProvider(activity);
        provider.requestLocation();
        Location network = fix(LocationManager.NETWORK_PROVIDER, System.currentTimeMillis(), 30);
        network.setLatitude(10);
        provider.onLocationChanged(network);
        // The network fix (accuracy 30) is held back, and the activity's location still reads
        // latitude 0. The GPS fix at accuracy 5 then goes straight through to the activity.
        assertEquals(0, activity.getCurrentLocation().getLatitude(), 1e-9);

        Location gps = fix(LocationManager.GPS_PROVIDER, System.currentTimeMillis(), 5);
        gps.setLatitude(11);
        provider.onLocationChanged(gps);
        assertEquals(11, activity.getCurrentLocation().getLatitude(), 1e-9);

        // the first request's timeout does not end the next request
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // At this point 20 s have passed since the first request. After the next 15 s that
        // request's 30 s are over, yet the provider is still registered, so the old timer did not
        // unregister it.
        provider.requestLocation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(provider));
    }

    @Test
    public void missingPermissionIsAskedForWithoutDialog() {
        // No permission is granted here, so building the activity requests fine location instead
        // of starting updates.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MapActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shownDialog(activity, "show_no_gps_signal_dialog"));
    }

    @Test
    public void providerDialogs() {
        MapActivity none = startActivity(false, false);
        assertTrue(shownDialog(none, "show_no_location_providers_dialog").isShowing());

        // GPS off: warned, and the network is asked all the same
        MapActivity gpsOff = startActivity(false, true);
        Dialog warning = shownDialog(gpsOff, "show_gps_off_dialog");
        assertTrue(warning.isShowing());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().size() > 0);

        // never show again, then skip: the warning stays away
        ((CheckBox) warning.findViewById(R.id.never_show_again_checkbox_id)).setChecked(true);
        ((android.app.AlertDialog) warning).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Calling startLocationUpdate again and then idling gives the dialog a chance to reappear;
        // a null result means the skip dismissed it and it was not added back.
        gpsOff.startLocationUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialog(gpsOff, "show_gps_off_dialog"));
    }
}
