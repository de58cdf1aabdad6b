/*
 * Reads a KML document through an XmlPullParser and turns each Placemark into a Place serialized
 * to JSON. parseDocument walks the children of kml and hands each Document to parsePlacemarks,
 * which collects Placemark elements, including nested ones, until the Document's end tag.
 * parsePlacemark then fills alias, description, date and location from the placemark's children.
 * Each element parser starts on its element's start tag and ends on that element's end tag, so the
 * caller's next() moves past it. Unknown elements are skipped with XmlParserUtils.skipUntilTag.
 */
package sands.mapCoordinates.android.history;

import java.io.IOException;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sands.mapCoordinates.android.core.items.GeoPoint;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.util.AppUtils;

/** A simple parser for .kml files. */
public class KmlParser {

    /**
     * The parser must be positioned on the kml start tag. Each Document element is stored under
     * listKey, so a later Document replaces an earlier one.
     */
    static JSONObject parseDocument(XmlPullParser parser, String listKey)
            throws IOException, JSONException, XmlPullParserException {
        // When no Document child is present, nothing is stored and the result is an empty JSON
        // object.
        parser.require(XmlPullParser.START_TAG, null, "kml");
        final JSONObject json = new JSONObject();

        while (parser.next() != XmlPullParser.END_TAG) {
            // Events other than start tags, such as whitespace text, are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Document".equals(parser.getName())) {
                json.put(listKey, parsePlacemarks(parser));
            } else {
                XmlParserUtils.skipUntilTag(parser, "Placemark");
            }

        }
        return json;
    }

    private static JSONArray parsePlacemarks(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        JSONArray array = new JSONArray();
        // Unlike the other loops, end tags of wrapping elements such as folders do not end this
        // one; only an end tag named Document does.
        while (parser.next() != XmlPullParser.END_TAG || !"Document".equals(parser.getName())) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Skipping can stop on a nested Placemark, which is why the name is checked again
            // after skipping, and why only the Document's end tag ends the loop.
            if (!"Placemark".equals(parser.getName())) {
                XmlParserUtils.skipUntilTag(parser, "Placemark");
            }
            if ("Placemark".equals(parser.getName())) {
                // Each placemark is stored as the JSON form of its Place, not as the Place object.
                array.put(parsePlacemark(parser).toJson());
            }
        }

        return array;
    }

    private static Place parsePlacemark(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Placemark");
        // Starts with an empty name, because the KML name element becomes the alias rather than
        // the name.
        Place place = new Place("");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("name".equals(name)) {
                place.setAlias(parseName(parser));
            } else if ("description".equals(name)) {
                place.setDescription(parseDescription(parser));
            } else if ("LookAt".equals(name)) {
                // LookAt always sets the location, using 0 for a missing latitude or longitude, so
                // it wins over a Point in either order. A later Point is skipped unless the
                // location is still 0,0, and an earlier Point is overwritten.
                parseLookAt(parser, place);
            } else if ("Point".equals(name)
                    && place.getLatitude() == 0 && place.getLongitude() == 0) {
                // use this only if no alternative was given
                parsePoint(parser, place);
            } else {
                XmlParserUtils.skipUntilTag(parser, "Placemark");
            }
        }

        return place;

    }

    private static void parsePoint(XmlPullParser parser, Place place)
            throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if ("coordinates".equals(name)) {
                place.setLocation(parseCoordinates(parser));
            } else {
                XmlParserUtils.skipUntilTag(parser, "Placemark");
            }
        }
    }

    private static GeoPoint parseCoordinates(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "coordinates");
        String coordinates = XmlParserUtils.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "coordinates");
        // KML writes a point as longitude,latitude with an optional altitude, so the first token
        // is the longitude and later tokens are ignored. Example: "13.4,52.5,0" gives latitude
        // 52.5 and longitude 13.4. parseDouble trims surrounding whitespace, so newlines around
        // the text do not matter. Fewer than two tokens makes nextToken throw
        // NoSuchElementException.
        StringTokenizer tokenizer = new StringTokenizer(coordinates, ",");
        double longitude = Double.parseDouble(tokenizer.nextToken());
        double latitude = Double.parseDouble(tokenizer.nextToken());
        return new GeoPoint(latitude, longitude);
    }

    private static void parseLookAt(XmlPullParser parser, Place place)
            throws IOException, XmlPullParserException {
        // A missing longitude or latitude element leaves 0 for that axis.
        double longitude = 0;
        double latitude = 0;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("TimeStamp".equals(name)) {
                // The pattern expects the when text to have a literal T between date and time and
                // a literal trailing Z.
                place.setDateTime(AppUtils.parseAndFormatDate(parseTimeStamp(parser),
                                                              "yyyy-MM-dd'T'HH:mm:ss'Z'"));
            } else if ("longitude".equals(name)) {
                longitude = parseLongitude(parser);
            } else if ("latitude".equals(name)) {
                latitude = parseLatitude(parser);
            } else {
                XmlParserUtils.skipUntilTag(parser, "Placemark");
            }
        }
        place.setLocation(new GeoPoint(latitude, longitude));
    }

    private static double parseLatitude(XmlPullParser parser) throws IOException,
                                                                     XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "latitude");
        String latitude = XmlParserUtils.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "latitude");
        return Double.parseDouble(latitude);
    }

    private static double parseLongitude(XmlPullParser parser) throws IOException,
                                                                      XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "longitude");
        String longitude = XmlParserUtils.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "longitude");
        return Double.parseDouble(longitude);
    }

    private static String parseDescription(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "description");
        String content = XmlParserUtils.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "description");
        return content;
    }

    private static String parseTimeStamp(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "TimeStamp");
        // Expects a single when child directly inside TimeStamp; any other first child leaves the
        // result empty.
        String timeStamp = "";
        parser.nextTag();
        if ("when".equals(parser.getName())) {
            timeStamp = XmlParserUtils.readText(parser);
        }

        // readText leaves the parser on when's end tag, so one more nextTag reaches TimeStamp's
        // end tag, which require then checks.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "TimeStamp");
        return timeStamp;
    }

    private static String parseName(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, "name");
        String content = XmlParserUtils.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "name");
        return content;
    }
}
