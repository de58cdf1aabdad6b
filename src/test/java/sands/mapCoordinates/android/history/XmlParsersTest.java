/*
 * Robolectric tests that run GPX and KML strings through Android's pull parser into GpxParser and
 * KmlParser. Each parser returns a JSON object with an array of place objects under the key it is
 * given, and every element is read back with Place's JSON constructor. The checks cover
 * coordinates, altitude, name, description and time from GPX waypoints, and from KML points,
 * LookAt views with a gx timestamp, and placemarks spread over several folders.
 */
package sands.mapCoordinates.android.history;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import java.io.StringReader;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import sands.mapCoordinates.android.core.items.Place;

@RunWith(RobolectricTestRunner.class)
public class XmlParsersTest {

    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // nextTag moves to the root element, the position both parse methods are handed.
        parser.nextTag();
        return parser;
    }

    @Test
    public void gpxWaypointsBecomePlaces() throws Exception {
        String gpx = "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\">\n"
                + "  <metadata><name>Trip</name></metadata>\n"
                + "  <wpt lat=\"52.5\" lon=\"13.4\">\n    <ele>34.5</ele>\n    <time>2020-01-02T03:04:05Z</time>\n"
                + "    <name>Gate</name>\n    <desc>Old town</desc>\n    <sym>Flag</sym>\n  </wpt>\n"
                + "  <wpt lat=\"-33.9\" lon=\"151.2\"/>\n</gpx>";
        JSONArray list = GpxParser.parseGpx(parser(gpx), "history_key").getJSONArray("history_key");
        assertEquals(2, list.length());
        Place gate = new Place(list.getJSONObject(0));
        assertEquals(52.5, gate.getLatitude(), 0);
        assertEquals(13.4, gate.getLongitude(), 0);
        assertEquals(34.5, gate.getAltitude(), 0);
        assertEquals("Gate", gate.getAlias());
        assertEquals("Old town", gate.getDescription());
        // Only the first ten characters, the date, are compared, so the rest of the stored time
        // format is not pinned.
        assertEquals("2020-01-02", gate.getDateTime().substring(0, 10));
        assertEquals(-33.9, new Place(list.getJSONObject(1)).getLatitude(), 0);
    }

    @Test
    public void kmlPlacemarksBecomePlaces() throws Exception {
        String kml = "<?xml version=\"1.0\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n"
                + " <Document>\n  <name>Trip</name>\n"
                + "  <Placemark>\n   <name>Gate</name>\n   <description>Old town</description>\n"
                + "   <Point>\n    <coordinates>13.4,52.5,0</coordinates>\n   </Point>\n  </Placemark>\n"
                + "  <Placemark>\n   <LookAt>\n    <gx:TimeStamp>\n     <when>2020-01-02T03:04:05Z</when>\n    </gx:TimeStamp>\n"
                + "    <longitude>151.2</longitude>\n    <latitude>-33.9</latitude>\n    <range>500</range>\n   </LookAt>\n"
                + "  </Placemark>\n </Document>\n</kml>";
        // The array is stored under the key passed in, here favorites_key, so the same parse can
        // feed either list.
        JSONArray list = KmlParser.parseDocument(parser(kml), "favorites_key").getJSONArray("favorites_key");
        assertEquals(2, list.length());
        Place gate = new Place(list.getJSONObject(0));
        assertEquals(52.5, gate.getLatitude(), 0);
        assertEquals(13.4, gate.getLongitude(), 0);
        assertEquals("Gate", gate.getAlias());
        assertEquals("Old town", gate.getDescription());
        Place sydney = new Place(list.getJSONObject(1));
        assertEquals(-33.9, sydney.getLatitude(), 0);
        assertEquals(151.2, sydney.getLongitude(), 0);
        assertEquals("2020-01-02", sydney.getDateTime().substring(0, 10));
    }

    @Test
    public void kmlPlacemarksInSeveralFoldersAreAllRead() throws Exception {
        String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Trips</name>"
                + "<Folder><name>Berlin</name><Placemark><name>Gate</name>"
                + "<Point><coordinates>13.4,52.5,0</coordinates></Point></Placemark></Folder>"
                + "<Folder><name>Sydney</name><Placemark><name>Opera</name>"
                + "<Point><coordinates>151.2,-33.9,0</coordinates></Point></Placemark></Folder>"
                + "<Placemark><name>Rome</name><Point><coordinates>12.5,41.9,0</coordinates></Point></Placemark>"
                + "</Document></kml>";
        JSONArray list = KmlParser.parseDocument(parser(kml), "history_key").getJSONArray("history_key");
        // Placemarks in both folders and the one directly in the Document are all read, in
        // document order.
        assertEquals(3, list.length());
        assertEquals("Gate", new Place(list.getJSONObject(0)).getAlias());
        assertEquals(-33.9, new Place(list.getJSONObject(1)).getLatitude(), 0);
        assertEquals("Rome", new Place(list.getJSONObject(2)).getAlias());
    }
}
