/*
 * Round-trips one point through CoordinateParser's grid formats, formatting it to a string and
 * parsing it back within a tolerance. It then checks full and short plus codes, the second
 * recovered from a nearby reference point, along with colon-separated degree parsing and the
 * decimal pair. A string that is not a readable MGRS reference must raise
 * IllegalArgumentException.
 */
package sands.mapCoordinates.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sands.mapCoordinates.android.core.items.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class CoordinateParserTest {

    @Test
    public void convertsGridFormatsBothWays() {
        // Brandenburg Gate, Berlin
        String mgrs = CoordinateParser.toMgrs(52.516272, 13.377722, 5);
        assertEquals("33U UU 89919 19698", mgrs);
        // The spaced output of toMgrs is stripped of spaces before it is given to parseMgrs.
        GeoPoint fromMgrs = CoordinateParser.parseMgrs(mgrs.replace(" ", ""));
        assertEquals(52.516272, fromMgrs.latitude, 1e-4);
        assertEquals(13.377722, fromMgrs.longitude, 1e-4);

        String utm = CoordinateParser.toUtm(52.516272, 13.377722);
        assertEquals("33N 389919E 5819698N", utm);
        GeoPoint fromUtm = CoordinateParser.parseUtmComponents("33", "N", "389919", "5819698");
        assertEquals(52.516272, fromUtm.latitude, 1e-4);
        assertEquals(13.377722, fromUtm.longitude, 1e-4);

        String georef = CoordinateParser.toGeoref(52.516272, 13.377722);
        assertEquals("NKPH22663098", georef);
        GeoPoint fromGeoref = CoordinateParser.parseGeoref(georef);
        // Four GEOREF digits per axis resolve hundredths of a minute, about 1.7e-4 degrees, which
        // the looser 1e-3 tolerance allows for.
        assertEquals(52.516272, fromGeoref.latitude, 1e-3);
        assertEquals(13.377722, fromGeoref.longitude, 1e-3);
        // two digits per axis: whole minutes
        GeoPoint coarse = CoordinateParser.parseGeoref("NKPH2230");
        // The two-digit pairs are whole minutes: 30 gives latitude 52 + 30/60 = 52.5, and 22 gives
        // longitude 13 + 22/60.
        assertEquals(52.5, coarse.latitude, 1e-9);
        assertEquals(13 + 22 / 60.0, coarse.longitude, 1e-9);
    }

    @Test
    public void convertsPlusCodesAndDegrees() {
        String code = CoordinateParser.toPlusCode(52.516272, 13.377722);
        assertEquals("9F4MG98H+G3", code);
        GeoPoint full = CoordinateParser.parsePlusCode(code, GeoPoint.ORIGIN);
        assertEquals(52.516272, full.latitude, 1e-3);
        // a short code is recovered near the current location
        GeoPoint near = CoordinateParser.parsePlusCode("G98H+G3", new GeoPoint(52.5, 13.4));
        assertEquals(full, near);

        // "-12:30.5" is 12 + 30.5/60 = 12.508333, negated by the leading minus. "40:26:46" is 40 +
        // 26/60 + 46/3600, and a trailing minus also negates, so "73:30-" is −73.5.
        assertEquals(-12.508333, CoordinateParser.parseDegrees("-12:30.5"), 1e-6);
        assertEquals(40.446111, CoordinateParser.parseDegrees("40:26:46"), 1e-6);
        assertEquals(-73.5, CoordinateParser.parseDegrees("73:30-"), 1e-9);
        assertEquals("52.516272, 13.377722", CoordinateParser.toDecimal(52.516272, 13.377722));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsUnreadableGrid() {
        // Input that cannot be read as a grid reference must throw rather than return a point.
        CoordinateParser.parseMgrs("99ZZZ");
    }
}
