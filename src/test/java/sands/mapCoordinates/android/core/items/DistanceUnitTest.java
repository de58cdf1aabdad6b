/*
 * Checks how each DistanceUnit formats distances, lengths and areas, the point where it switches
 * to the larger unit, and how FACTORY maps a settings index to a unit.
 */
package sands.mapCoordinates.android.core.items;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DistanceUnitTest {

    @Test
    public void formatsDistancesAndAreasInEveryUnit() {
        // Metric stays in meters at 999.5 and switches to kilometers by 1500. 1000 m is 1093.61 yd
        // (1000 / 0.9144) and 2000 m is 1.24 mi. Marine shows 3704 m as 2.0 nautical miles, with
        // one decimal rather than two.
        assertEquals("999.50 m", DistanceUnit.METRIC.formatDistance(999.5f));
        assertEquals("1.50 km", DistanceUnit.METRIC.formatDistance(1500f));
        assertEquals("1093.61 yd", DistanceUnit.IMPERIAL_YD_MI.formatDistance(1000f));
        assertEquals("1.24 mi", DistanceUnit.IMPERIAL_YD_MI.formatDistance(2000f));
        assertEquals("2.0 M", DistanceUnit.MARINE.formatDistance(3704f));
        // The single-unit imperial variants keep their one unit at these sizes: 10 m shows as
        // 10.94 yd or 32.81 ft, and 1000 m as 0.62 mi.
        assertEquals("10.94 yd", DistanceUnit.IMPERIAL_YD.formatDistance(10f));
        assertEquals("0.62 mi", DistanceUnit.IMPERIAL_MI.formatDistance(1000f));
        assertEquals("32.81 ft", DistanceUnit.IMPERIAL_FT.formatDistance(10f));
        // lengths (altitudes) are feet in every imperial unit, meters otherwise
        assertEquals("32.81 ft", DistanceUnit.IMPERIAL_MI.formatDistance(10.0));
        assertEquals("10.0 m", DistanceUnit.MARINE.formatDistance(10.0));

        // Areas switch the same way: 999999 m² stays in square meters, 2000000 m² becomes 2.00
        // km², 1 m² is 1.20 yd², and 2589988.2 m² is one square mile.
        assertEquals("999999.00 m\u00B2", DistanceUnit.METRIC.formatArea(999999f));
        assertEquals("2.00 km\u00B2", DistanceUnit.METRIC.formatArea(2000000f));
        assertEquals("1.20 yd\u00B2", DistanceUnit.IMPERIAL_YD_MI.formatArea(1f));
        assertEquals("1.00 mi\u00B2", DistanceUnit.IMPERIAL_YD_MI.formatArea(2589988.2f));
        assertEquals("1.0 M\u00B2", DistanceUnit.MARINE.formatArea(1852f * 1852f));
        assertEquals("10.76 ft\u00B2", DistanceUnit.IMPERIAL_FT.formatArea(1f));

        // the settings' index; an unknown one is metric
        assertEquals(DistanceUnit.IMPERIAL_FT, DistanceUnit.FACTORY.fromIndex(5));
        assertEquals(DistanceUnit.METRIC, DistanceUnit.FACTORY.fromIndex(6));
    }
}
