package sands.mapCoordinates.android.util;

import com.google.openlocationcode.OpenLocationCode;

import java.text.ParseException;
import java.util.Locale;

import mil.nga.grid.Hemisphere;
import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.utm.UTM;
import sands.mapCoordinates.android.core.helpers.LocationLookup;
import sands.mapCoordinates.android.core.items.GeoPoint;

/**
 * Converts decimal degrees to and from the grid and code formats. Text that can't be read throws
 * IllegalArgumentException, which AddressParser takes as "not a coordinate".
 */
public class CoordinateParser {

    /** GEOREF letters: A to Z without I and O. */
    private static final String GEOREF_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";

    /**
     * MGRS with 1 (10 km) to 5 (1 m) digits per axis, e.g. "33U UU 91779 20072".
     */
    public static String toMgrs(double latitude, double longitude, int precision) {
        String mgrs = MGRS.from(longitude, latitude).coordinate(precision);
        int digits = mgrs.length() - precision * 2;
        return mgrs.substring(0, digits - 2) + " " + mgrs.substring(digits - 2, digits) + " "
                + mgrs.substring(digits, digits + precision) + " " + mgrs.substring(digits + precision);
    }

    /**
     * Reads MGRS text such as "33UUU9177920072"; the point is the south-west corner of the square.
     */
    public static GeoPoint parseMgrs(String mgrs) {
        try {
            return toGeoPoint(MGRS.parse(mgrs).toPoint());
        } catch (ParseException e) {
            throw new IllegalArgumentException(mgrs, e);
        }
    }

    /**
     * UTM in whole meters, e.g. "33N 391779E 5820072N".
     */
    public static String toUtm(double latitude, double longitude) {
        UTM utm = UTM.from(Point.point(longitude, latitude));
        return String.format(Locale.US, "%d%s %dE %dN", utm.getZone(),
                utm.getHemisphere() == Hemisphere.NORTH ? "N" : "S",
                (long) utm.getEasting(), (long) utm.getNorthing());
    }

    public static GeoPoint parseUtmComponents(String zone, String hemisphere, String easting, String northing) {
        Hemisphere side = "S".equalsIgnoreCase(hemisphere) ? Hemisphere.SOUTH : Hemisphere.NORTH;
        return toGeoPoint(UTM.point(Integer.parseInt(zone), side,
                Double.parseDouble(easting), Double.parseDouble(northing)));
    }

    /**
     * GEOREF to a hundredth of a minute, e.g. "PJAM3717003051".
     */
    public static String toGeoref(double latitude, double longitude) {
        double lon = longitude + 180;
        double lat = latitude + 90;
        int lonDegrees = (int) Math.min(Math.floor(lon), 359);
        int latDegrees = (int) Math.min(Math.floor(lat), 179);
        long lonMinutes = Math.min(Math.round((lon - lonDegrees) * 6000), 5999);
        long latMinutes = Math.min(Math.round((lat - latDegrees) * 6000), 5999);
        return "" + GEOREF_LETTERS.charAt(lonDegrees / 15) + GEOREF_LETTERS.charAt(latDegrees / 15)
                + GEOREF_LETTERS.charAt(lonDegrees % 15) + GEOREF_LETTERS.charAt(latDegrees % 15)
                + String.format(Locale.US, "%04d%04d", lonMinutes, latMinutes);
    }

    /**
     * Reads four letters and 2, 3 or 4 digits of minutes per axis; the point is the square's
     * south-west corner.
     */
    public static GeoPoint parseGeoref(String georef) {
        int digits = (georef.length() - 4) / 2;
        double scale = Math.pow(10, digits - 2);
        double lon = georefIndex(georef, 0) * 15 + georefIndex(georef, 2)
                + Integer.parseInt(georef.substring(4, 4 + digits)) / scale / 60;
        double lat = georefIndex(georef, 1) * 15 + georefIndex(georef, 3)
                + Integer.parseInt(georef.substring(4 + digits)) / scale / 60;
        return new GeoPoint(lat - 90, lon - 180);
    }

    private static int georefIndex(String georef, int position) {
        int index = GEOREF_LETTERS.indexOf(georef.charAt(position));
        if (index < 0) {
            throw new IllegalArgumentException(georef);
        }
        return index;
    }

    public static String toPlusCode(double latitude, double longitude) {
        return OpenLocationCode.encode(latitude, longitude);
    }

    /**
     * A short code is recovered as the nearest match to the current location.
     */
    public static GeoPoint parsePlusCode(String code, GeoPoint currentLocation) {
        OpenLocationCode plusCode = new OpenLocationCode(code);
        if (plusCode.isShort()) {
            plusCode = plusCode.recover(currentLocation.latitude, currentLocation.longitude);
        }
        OpenLocationCode.CodeArea area = plusCode.decode();
        return new GeoPoint(area.getCenterLatitude(), area.getCenterLongitude());
    }

    public static String toDecimal(double latitude, double longitude) {
        return AppUtils.roundCoordinate(latitude) + ", " + AppUtils.roundCoordinate(longitude);
    }

    /**
     * Reads "D:M" or "D:M:S" text; a minus sign anywhere makes the value negative, e.g. "-12:30.5"
     * gives -12.508333.
     */
    public static double parseDegrees(String text) {
        String[] parts = text.replaceAll("[^0-9.:]", "").split(":");
        double degrees = 0;
        for (int i = parts.length - 1; i >= 0; i--) {
            degrees = Double.parseDouble(parts[i]) + degrees / 60;
        }
        return text.contains("-") ? -degrees : degrees;
    }

    public static GeoPoint parseWhatThreeWords(String words) {
        return LocationLookup.getCoordinatesFromWords(words.toLowerCase(Locale.US));
    }

    private static GeoPoint toGeoPoint(Point point) {
        return new GeoPoint(point.getLatitude(), point.getLongitude());
    }
}
