/*
 * Checks MeasureView.MeasureHelper's path length and its spherical polygon area against
 * hand-worked values, passing a bare MapFragment as the view argument.
 */
package sands.mapCoordinates.android.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

import sands.mapCoordinates.android.core.fragment.MapFragment;

@RunWith(RobolectricTestRunner.class)
public class MeasureHelperTest {

    private final MapFragment view = new MapFragment();

    /**
     * Reads the arguments as latitude and longitude pairs; an odd count makes the last read run
     * past the end of the array.
     */
    private static ArrayList<GeoPoint> points(double... latLon) {
        ArrayList<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i < latLon.length; i += 2) {
            points.add(new GeoPoint(latLon[i], latLon[i + 1]));
        }
        return points;
    }

    @Test
    public void pathLengthAddsTheSegments() {
        assertEquals(0, MeasureView.MeasureHelper.computeTotalLength(view, points(10, 10)), 0);
        float ab = MeasureView.MeasureHelper.distanceBetweenPoints(view, new GeoPoint(0.0, 0.0), new GeoPoint(0.0, 1.0));
        float bc = MeasureView.MeasureHelper.distanceBetweenPoints(view, new GeoPoint(0.0, 1.0), new GeoPoint(1.0, 1.0));
        // 111319.5 m is 2π·6378137/360, one degree of the equator on a sphere of that radius. The
        // next check then requires the three-point path to equal the sum of its two segments.
        assertEquals(111319.5, ab, 1);
        assertEquals(ab + bc, MeasureView.MeasureHelper.computeTotalLength(view, points(0, 0, 0, 1, 1, 1)), 0.01);
    }

    @Test
    public void areaOnTheSphere() {
        // a one-degree square on the equator: about R² · Δλ · (sin 1° − sin 0°); its edges are great
        // circles, not parallels, so a little more
        double radius = 6371009.0;
        // With R = 6371009 m this is about 6371009² · 0.0174533 · 0.0174524 ≈ 1.236e10 m². The
        // 1e-4 relative tolerance allows about 1.24e6 m² either way.
        double expected = radius * radius * Math.toRadians(1) * Math.sin(Math.toRadians(1));
        ArrayList<GeoPoint> square = points(0, 0, 0, 1, 1, 1, 1, 0);
        assertEquals(expected, MeasureView.MeasureHelper.computeArea(view, square), expected * 1e-4);
        // the other way round gives the same area
        ArrayList<GeoPoint> reversed = new ArrayList<>(square);
        java.util.Collections.reverse(reversed);
        assertEquals(MeasureView.MeasureHelper.computeArea(view, square),
                MeasureView.MeasureHelper.computeArea(view, reversed), 0);
        // two points enclose nothing
        assertEquals(0, MeasureView.MeasureHelper.computeArea(view, points(0, 0, 1, 1)), 0);
        // rounded down to two decimals
        float area = MeasureView.MeasureHelper.computeArea(view, points(0, 0, 0, 0.00001, 0.00001, 0.00001));
        // floor(area·100)/100 equalling area within 1e-3 shows the result was already cut down to
        // whole hundredths.
        assertEquals(Math.floor(area * 100) / 100, area, 1e-3);
    }
}
