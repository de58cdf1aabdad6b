/*
 * Turns GPX XML into a JSONObject that holds one JSON array under the caller's key, with one Place
 * JSON entry for each wpt element. parseGpx walks the children of gpx and skips forward to wpt
 * elements. parseWaypoint builds a Place from the lat and lon attributes, then fills it from ele,
 * time, name and desc children and skips every other child element. The parser must start on the
 * gpx start tag.
 */
package sands.mapCoordinates.android.history;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.util.AppUtils;

class GpxParser {

    static JSONObject parseGpx(XmlPullParser parser, String listKey) throws IOException, JSONException, XmlPullParserException {

        // Precondition: the parser is on the gpx start tag, otherwise require throws
        // XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, null, "gpx");
        JSONObject json = new JSONObject();
        JSONArray list = new JSONArray();
        // The loop stops at the first END_TAG it meets; each waypoint consumes its own end tag, so
        // that tag is expected to be the closing gpx.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if (!"wpt".equals(parser.getName()))
                XmlParserUtils.skipUntilTag(parser, "wpt");

            // Name is checked again because skipUntilTag may stop somewhere other than a wpt.
            if ("wpt".equals(parser.getName())) {
                Place place = parseWaypoint(parser);
                list.put(place.toJson());
            }
        }
        json.put(listKey, list);
        return json;
    }

    private static Place parseWaypoint(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, "wpt");

        // called when start tag "wpt" is parsed
        String latitude = parser.getAttributeValue(null, "lat");
        String longitude = parser.getAttributeValue(null, "lon");
        Place place = new Place(latitude, longitude);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("ele".equals(name)) {
                String altitude = parseEle(parser);
                // Double.parseDouble throws NumberFormatException on non-numeric ele text, and
                // that unchecked exception leaves the whole parse.
                place.setAltitude(Double.parseDouble(altitude));
            } else if ("time".equals(name)) {
                String time = parseTime(parser);
                // The time text is read with the UTC pattern yyyy-MM-dd'T'HH:mm:ss'Z' and
                // reformatted by AppUtils before being stored.
                String date = AppUtils.parseAndFormatDate(time, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                place.setDateTime(date);
            } else if ("name".equals(name)) {
                String alias = parseName(parser);
                place.setAlias(alias);
            } else if ("desc".equals(name)) {
                String description = parseDesc(parser);
                place.setDescription(description);
            } else {
                // Unknown children are skipped as whole elements, nested content included.
                XmlParserUtils.skipElement(parser);
            }
        }
        return place;
    }

    private static String parseDesc(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Each parse method requires the start tag, reads the text, then requires the matching end
        // tag, so the waypoint loop resumes after the element.
        parser.require(XmlPullParser.START_TAG, null, "desc");
        String result = XmlParserUtils.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "desc");
        return result;
    }

    private static String parseName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "name");
        String result = XmlParserUtils.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "name");
        return result;
    }

    private static String parseTime(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "time");
        String result = XmlParserUtils.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "time");
        return result;
    }

    private static String parseEle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "ele");
        String result = XmlParserUtils.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "ele");
        return result;
    }
}
