/*
 * Checks distance and area measuring on both map back ends: a Google map fragment chosen by
 * provider index 0 and an osmdroid MapFragment chosen by index 1. Taps add measure points, and
 * results are read from MapActivity's static distance and area fields and from the measure text
 * view. A tap on a point's marker removes that point. The last case switches provider through the
 * drawer spinner and checks that the points carry over in order.
 */
package sands.mapCoordinates.android.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import sands.mapCoordinates.android.appinit.MeasureMapFragment;
import sands.mapCoordinates.android.core.fragment.MapFragment;
import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    private static MainProActivity start(int providerIndex) {
        // The provider index is committed before the activity is built, so the first map fragment
        // created is already of the chosen kind.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("current_map_provider_index_pref_key", providerIndex).commit();
        MainProActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String measureText(MapActivity activity) {
        return ((TextView) activity.findViewById(R.id.measure_text_view)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot and instant make one tap for the view's touch
        // handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static float distance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in metres into results[0]; a one-slot array
        // asks for nothing else.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    @Test
    public void googleMapTapsMeasureDistanceAndMarkerTapRemoves() {
        MainProActivity activity = start(0);
        MeasureMapFragment fragment = (MeasureMapFragment) activity.mapFragment;
        shadowOf(activity).clickMenuItem(R.id.measure_distance_menu_item);
        View mapView = fragment.getView();
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        // The second tap is 100 px right of the centre, so the two points differ in longitude.
        tap(mapView, mapView.getWidth() / 2f + 100, mapView.getHeight() / 2f);

        List<LatLng> points = fragment.getMeasurePointArray();
        assertEquals(2, points.size());
        // The expected value is computed from the points the fragment actually stored, so the
        // pixel-to-map projection need not be known.
        float expected = distance(points.get(0).latitude, points.get(0).longitude,
                points.get(1).latitude, points.get(1).longitude);
        assertTrue(expected > 0);
        assertEquals(expected, MapActivity.distance, 0.01);
        // The text uses the default locale, two decimals and a metre suffix.
        assertEquals(String.format("%.2f m", expected), measureText(activity));

        // a tap on a measure point's marker takes the point away
        GoogleMap map = ReflectionHelpers.getField(fragment, "mapView");
        List<Marker> markers = ReflectionHelpers.getField(fragment, "measureMarkersArray");
        GoogleMap.OnMarkerClickListener markerClick = ReflectionHelpers.getField(map, "onMarkerClickListener");
        // Marker 1 belongs to the second point; clicking it leaves one point and resets the
        // distance to 0.
        markerClick.onMarkerClick(markers.get(1));
        assertEquals(1, points.size());
        assertEquals(0, MapActivity.distance, 0);
    }

    @Test
    public void osmTapsMeasureAreaAndKeepPointsAcrossProviderSwitch() {
        MainProActivity activity = start(1);
        MapFragment fragment = (MapFragment) activity.mapFragment;
        shadowOf(activity).clickMenuItem(R.id.measure_area_menu_item);
        MapView mapView = ReflectionHelpers.getField(fragment, "mapView");
        MapEventsReceiver taps = null;
        // The tap receiver is taken from the map's MapEventsOverlay, so taps can be given as
        // geographic points instead of pixels.
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof MapEventsOverlay) {
                taps = ReflectionHelpers.getField(overlay, "mReceiver");
            }
        }
        taps.singleTapConfirmedHelper(new GeoPoint(52.0, 13.0));
        taps.singleTapConfirmedHelper(new GeoPoint(52.0, 13.1));
        // Two points give no area, so the text stays empty until the third vertex.
        assertEquals("", measureText(activity));
        taps.singleTapConfirmedHelper(new GeoPoint(52.1, 13.1));
        // 0.1° of latitude is about 11.1 km and 0.1° of longitude at 52° about 6.85 km. Half of
        // that rectangle is about 38 km², stored in square metres and shown in km².
        assertEquals(38.06e6, MapActivity.area, 0.01e6);
        assertEquals("38.06 km\u00B2", measureText(activity));

        // removing a vertex by its marker: too few left for an area
        ItemizedIconOverlay<OverlayItem> markers = ReflectionHelpers.getField(fragment, "measureMarkersOverlay");
        // onSingleTapUpHelper is the overlay's handler for a tap on an item; passing index 2
        // removes the third vertex.
        ReflectionHelpers.callInstanceMethod(markers, "onSingleTapUpHelper",
                ReflectionHelpers.ClassParameter.from(int.class, 2),
                ReflectionHelpers.ClassParameter.from(OverlayItem.class, markers.getItem(2)),
                ReflectionHelpers.ClassParameter.from(MapView.class, mapView));
        assertEquals(2, fragment.getPoints().size());
        assertEquals(0, MapActivity.area, 0);

        // the drawer's provider spinner: Google takes the points over
        Spinner providers = (Spinner) activity.findViewById(R.id.map_provider_spinner);
        providers.setSelection(0);
        // Idling for 500 ms gives the provider switch time to replace the map fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MeasureMapFragment google = (MeasureMapFragment) activity.mapFragment;
        assertEquals(2, google.getMeasurePointArray().size());
        // The second point keeps its exact latitude and longitude, so points pass to the new
        // provider in the order they were tapped.
        assertEquals(52.0, google.getMeasurePointArray().get(1).latitude, 1e-9);
        assertEquals(13.1, google.getMeasurePointArray().get(1).longitude, 1e-9);
    }
}
