/*
 * Runs the main screen against a shadowed location manager and the test geocoder. It checks that a
 * GPS fix reaches the screen as address, coordinates, altitude and time, and that a changed format
 * preference shows after pause and resume. A second case checks the address lookup helper when the
 * geocoder returns an address with no lines. Because the test changes the JVM-wide default time
 * zone, the device zone is captured when the test instance is built and restored after each test.
 */
package sands.mapCoordinates.android.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class MapActivityLocationTest {

    private final java.util.TimeZone deviceZone = java.util.TimeZone.getDefault();

    @org.junit.After
    public void restoreZone() {
        // Without this, the Tokyo default would carry over into later tests in the same JVM.
        java.util.TimeZone.setDefault(deviceZone);
    }

    @Test
    public void fixIsShownWithItsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Fine-location permission and an enabled GPS provider let the activity receive the fix
        // simulated below through that provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Pariser Platz, Berlin");
        address.setLatitude(52.516272);
        address.setLongitude(13.377722);
        GeocoderShadow.addresses = Collections.singletonList(address);

        // time in GMT, whatever the device's zone
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        // Preference value 1 is set while the default zone is Tokyo, so a +0000 suffix can only
        // come from this setting.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("time_zone_pref", 1).commit();
        org.robolectric.android.controller.ActivityController<MainProActivity> controller =
                Robolectric.buildActivity(MainProActivity.class).setup();
        MainProActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.516272);
        fix.setLongitude(13.377722);
        fix.setAccuracy(5);
        fix.setAltitude(34);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The address appears later than the fix, so this polls up to 50 times, 50 ms apart (about
        // 2.5 s), idling the main looper until the place has a name. The loop never fails by
        // itself; the assertions below do.
        for (int i = 0; i < 50 && android.text.TextUtils.isEmpty(activity.getCurrentLocation().getName()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(52.516272, activity.getCurrentLocation().getLatitude(), 1e-6);
        String addressLine = ((TextView) activity.findViewById(R.id.address_text_view)).getText().toString();
        assertEquals("Pariser Platz, Berlin", addressLine);
        String coordinates = ((TextView) activity.findViewById(R.id.coordinates_text_view)).getText().toString();
        // 0.516272 × 60 = 30.97632', and 0.97632 × 60 = 58.5792"; likewise 13.377722° gives
        // 22.66332' and then 39.7992".
        assertEquals("N 52°30'58.5792\"    E 13°22'39.7992\"", coordinates);
        assertEquals("Altitude: 34.0 m", ((TextView) activity.findViewById(R.id.altitude_text_view)).getText().toString());
        String time = ((TextView) activity.findViewById(R.id.date_time_text_view)).getText().toString();
        // Only the zone suffix is checked, because the clock part follows
        // System.currentTimeMillis.
        assertTrue(time, time.endsWith("+0000"));

        // another format chosen in the settings shows when the screen comes back
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("decimal_coordinates", 2).commit();
        // Pausing and resuming makes the activity reread the format preference; value 2 yields
        // labelled decimal degrees.
        controller.pause().resume();
        assertEquals("Latitude  52.516272    Longitude  13.377722",
                ((TextView) activity.findViewById(R.id.coordinates_text_view)).getText().toString());
    }

    @Test
    public void geocoderAddressWithoutLinesIsNoAddress() {
        GeocoderShadow.addresses = Collections.singletonList(new Address(Locale.US));
        // A geocoder result with no address lines resolves to the empty string, not to a name.
        assertEquals("", sands.mapCoordinates.android.core.helpers.LocationLookup.resolveAddress(
                RuntimeEnvironment.getApplication(), 52.5, 13.4));
    }
}
