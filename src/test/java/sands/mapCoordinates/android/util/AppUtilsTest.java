/*
 * Checks AppUtils.formatLocation for each CoordinateFormat on one place west of Greenwich, using
 * the Robolectric application as the context. The MGRS case shows that the precision is read from
 * AppPreferences at each call. The W3W case shows that words set as the place's raw coordinates
 * are returned as they are. Formatting also writes the raw form onto the place, so the order of
 * these calls matters.
 */
package sands.mapCoordinates.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sands.mapCoordinates.android.AppPreferences;
import sands.mapCoordinates.android.core.items.CoordinateFormat;
import sands.mapCoordinates.android.core.items.Place;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private String format(Place place, CoordinateFormat format) {
        Context context = RuntimeEnvironment.getApplication();
        return AppUtils.formatLocation(context, place, format);
    }

    @Test
    public void formatsLocationInEveryFormat() {
        Place place = new Place(52.516272, -13.377722);
        // Worked example: 0.516272° × 60 = 30.97632′, and 0.97632′ × 60 = 58.5792″. The negative
        // longitude becomes a W prefix.
        assertEquals("N 52°30'58.5792\"    W 13°22'39.7992\"", format(place, CoordinateFormat.DMS));
        assertEquals("N 52°30.97632'    W 13°22.66332'", format(place, CoordinateFormat.DM));
        assertEquals("Latitude  52.516272    Longitude  -13.377722", format(place, CoordinateFormat.DD));
        assertEquals("UTM  28N 610080E 5819698N", format(place, CoordinateFormat.UTM));
        assertEquals("GEOREF  MKBH37343098", format(place, CoordinateFormat.GEOREF));
        assertEquals("Plus Code  9C48GJ8C+GW", format(place, CoordinateFormat.PLUSCODE));
        // the shown text and the raw one are kept on the place
        assertEquals("9C48GJ8C+GW", place.getRawCoordinates());

        // MGRS at the precision the settings give
        assertEquals("MGRS  28U FD 10080 19698", format(place, CoordinateFormat.MGRS));
        // Writing 2 to the int precision key cuts the next MGRS result to two digits per axis ("10
        // 19"), down from the five shown before.
        AppPreferences.getInstance().putInt("mgrs_precision_pref", 2);
        assertEquals("MGRS  28U FD 10 19", format(place, CoordinateFormat.MGRS));

        // three words typed in are shown as they are; without them, the decimal pair
        assertEquals("52.516272, -13.377722", format(place, CoordinateFormat.W3W));
        place.setRawCoordinates("index.home.raft");
        assertEquals("index.home.raft", format(place, CoordinateFormat.W3W));
    }

    @Test
    public void dmsCarriesWholeMinutesPastFloatingError() {
        // In doubles, 12.7 − 12 is slightly under 0.7, so the minutes come out just below 42; the
        // expected 42'0" shows they are not left as 41′ and 59.99…″.
        assertEquals("N 12°42'0\"    E 2°18'0\"", format(new Place(12.7, 2.3), CoordinateFormat.DMS));
    }
}
