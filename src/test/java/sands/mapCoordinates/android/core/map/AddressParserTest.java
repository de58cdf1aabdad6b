/*
 * Checks that AddressParser.parse turns each supported way of writing a place into the expected
 * latitude and longitude, and that plain words yield no coordinate. Every case goes through
 * assertPoint, which compares within a thousandth of a degree.
 */
package sands.mapCoordinates.android.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sands.mapCoordinates.android.core.items.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class AddressParserTest {

    private static void assertPoint(String text, double latitude, double longitude) {
        // The fixed reference point near Berlin matters for the short plus code, which is read
        // relative to the place passed as the second argument. The input text doubles as the
        // assertion message, so a failure names the format that broke.
        GeoPoint point = AddressParser.parse(text, new GeoPoint(52.5, 13.4)).getLocation();
        assertEquals(text, latitude, point.latitude, 1e-3);
        assertEquals(text, longitude, point.longitude, 1e-3);
    }

    @Test
    public void readsEveryCoordinateFormat() {
        assertPoint("52.516272, 13.377722", 52.516272, 13.377722);
        assertPoint("-33.8568,151.2153", -33.8568, 151.2153);
        assertPoint("33.8568° S, 151.2153° E", -33.8568, 151.2153);
        assertPoint("40.6892 N, 74.0445 W", 40.6892, -74.0445);
        // Decimal minutes: 30.9763 / 60 = 0.516272, so N 52° 30.9763' is 52.516272.
        assertPoint("N 52° 30.9763', E 13° 22.6633'", 52.516272, 13.377722);
        assertPoint("33°51.408'S, 151°12.918'E", -33.8568, 151.2153);
        assertPoint("N 52°30.9763′, E 13°22.6633′", 52.516272, 13.377722);
        assertPoint("52°30'58.58\"N, 13°22'39.8\"E", 52.516272, 13.377722);
        // Seconds: 33 + 51/60 + 24.5/3600 = 33.856806, made negative by S; W makes 70°40'1" into
        // -70.666944.
        assertPoint("S 33°51'24.5\", W 70°40'1\"", -33.856806, -70.666944);
        assertPoint("33U UU 89919 19698", 52.516272, 13.377722);
        assertPoint("33N 389919E 5819698N", 52.516272, 13.377722);
        assertPoint("33 N 389919 5819698", 52.516272, 13.377722);
        assertPoint("NKPH22663098", 52.516272, 13.377722);
        assertPoint("9F4MG98H+G3", 52.516272, 13.377722);
        // a short plus code is read near the current place
        assertPoint("G98H+G3", 52.516272, 13.377722);
    }

    @Test
    public void otherTextIsNoCoordinate() {
        GeocodeResult result = AddressParser.parse("Eiffel Tower, Paris", GeoPoint.ORIGIN);
        // An empty pattern together with an invalid location marks text that matched no format.
        assertEquals("", result.getPattern());
        assertTrue(result.getLocation().isInvalid());
    }
}
