/*
 * Static helpers for coordinate text, device and network checks, and launching share, store, email
 * and web intents. Coordinate text for a Place follows one path: formatLocation, then
 * formatLatLon, then formatLatitude or formatLongitude, then roundCoordinate, then
 * formatCoordinate, then formatDegrees. The "d:m:s" text from formatDegrees is split on ':' and
 * given degree, minute and second marks, while grid and code formats are produced by
 * CoordinateParser instead. formatLocation also writes its raw and formatted results back into the
 * Place. The only shared state is density, which must be assigned before dpToPx gives useful
 * sizes.
 */
package sands.mapCoordinates.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;

import sands.mapCoordinates.android.AppPreferences;
import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.android.core.helpers.ScreenshotHelper;
import sands.mapCoordinates.android.core.items.CoordinateFormat;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.core.map.AddressParser;
import sands.mapCoordinates.res.AppResources;

public class AppUtils {

    // Display density factor used by dpToPx
    public static float density;

    /**
     * Returns true if either check fires: the build tags contain "test-keys", or a Superuser.apk
     * file exists under /system/app.
     */
    public static boolean isRooted() {
        String buildTags = Build.TAGS;

        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        // Any Throwable from the file check, such as a denied read, is swallowed and counts as not
        // rooted.
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        }
        catch (final Throwable e) {
        }

        return false;
    }

    public static void openCommunityPage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://community.example/map-app"));
        // The handler is resolved first, so a device with no browser gets a toast instead of an
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
        else {
            Toast.makeText(activity, "N/A", Toast.LENGTH_LONG).show();
        }
    }

    /* Returns true if the device is online */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.
          getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no default network this is null, so the method reports offline instead of throwing.
        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ni != null && ni.isConnected();
    }

    public static String formatCoordinate(double coordinate,
                                          CoordinateFormat coordinateFormat) {
        String ret = "";

        // These formats are printed as the plain decimal number, and formatLocation builds their
        // grid text separately. Every other format, including W3W and PLUSCODE, falls into the
        // degree branch as DM unless it is DMS.
        if (coordinateFormat == CoordinateFormat.DD || coordinateFormat == CoordinateFormat.MGRS || coordinateFormat == CoordinateFormat.UTM || coordinateFormat == CoordinateFormat.GEOREF) {
            return String.valueOf(coordinate);

        }
        else {
            // The sign is removed here, so formatDegrees always gets a non-negative value and
            // never adds its own '-'.
            final String sign = (coordinate >= 0) ? "" : "-";
            coordinate = Math.abs(coordinate);
            final int outputType = (coordinateFormat == CoordinateFormat.DMS) ? OUTPUT_DMS : OUTPUT_DM;

            try {
                final String formattedRawCoord = formatDegrees(coordinate, outputType);
                // For 12.7 as DMS, the raw text "12:42:0" becomes 12°42'0", while as DM the raw
                // "12:42" becomes 12°42'. The seconds token exists only for DMS.
                StringTokenizer st = new StringTokenizer(formattedRawCoord,":");
                final String deg = st.nextToken();
                final String min = st.nextToken();
                final String sec = st.hasMoreTokens() ? st.nextToken() + "\"" : "";
                ret = sign + deg + "°" + min + "'" + sec;
            }
            catch (final Exception e) {
                e.printStackTrace();
                ret = String.valueOf(coordinate);
            }
            return ret;
        }
    }

    /**
     * These are the outputType values that formatDegrees accepts; any other int is rejected with
     * IllegalArgumentException.
     */
    private static final int OUTPUT_DMS = 2;
    private static final int OUTPUT_DM = 1;
    private static final int OUTPUT_D = 0;

    public static String formatDegrees(double degrees, int outputType) {
        // The accepted range is -180 to 180 inclusive, and NaN is rejected explicitly, because NaN
        // fails both comparisons.
        if (degrees < -180 || degrees > 180.0 || Double.isNaN(degrees)) {
            throw new IllegalArgumentException("coordinate=" + degrees);
        }
        switch (outputType) {
            case OUTPUT_DMS: // dd:mm:ss
            case OUTPUT_DM: // dd:mm
            case OUTPUT_D: // dd
                break;
            default:
                throw new IllegalArgumentException("outputType=" + outputType);
        }

        StringBuilder coordString = new StringBuilder();
        if (degrees < 0.0) {
            coordString.append('-');
            degrees = -degrees;
        }

        // The English locale keeps '.' as the decimal separator whatever the device locale is. The
        // pattern prints at most five fraction digits and drops trailing zeros, so 7.5 prints
        // "7.5" and 0.0 prints "0".
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(new Locale("en"));
        df.applyPattern("###.#####");

        // With OUTPUT_D nothing is split off, and 12.7 is printed directly as "12.7".
        if (outputType == OUTPUT_DM || outputType == OUTPUT_DMS) {
            // This holds the whole degrees; the fraction left over is scaled by 60 into minutes.
            int wholeDegrees = (int) Math.floor(degrees);
            coordString.append(wholeDegrees);
            coordString.append(':');
            degrees -= wholeDegrees;
            // Rounding to 9 decimals drops the floating error that leaves 12.7 at 41.99999999999996
            // minutes, which would floor to 41 and print 60 seconds.
            degrees = roundTo(degrees * 60.0, 9);
            // For DM, the rounded minutes go straight to the final format, so 12.7 ends in "42".
            if (outputType == OUTPUT_DMS) {
                int wholeMinutes = (int) Math.floor(degrees);
                coordString.append(wholeMinutes);
                coordString.append(':');
                degrees -= wholeMinutes;
                // The leftover fraction of a minute becomes seconds. For example, 0.5 minutes
                // gives 30.0, which is printed as "30".
                degrees *= 60.0;
            }
        }
        coordString.append(df.format(degrees));
        return coordString.toString();
    }

    /**
     * The hemisphere is read from the minus sign in the formatted text: a leading '-' becomes "S
     * ", otherwise "N " is prefixed. Any other '-', such as a DD exponent's in 1.0E-4, is kept.
     */
    public static String formatLatitude(double cord,
                                        CoordinateFormat coordinateFormat) {
        // Rounding to six decimals happens first. A tiny negative such as -0.0000001 therefore
        // becomes 0.0 and is labelled "N" rather than "S".
        final String value = formatCoordinate(roundCoordinate(cord),
                                              coordinateFormat);
        if (value.startsWith("-")) {
            return value.replaceFirst("-", "S ");
        }
        else {
            return "N " + value;
        }
    }

    public static String formatLongitude(double cord,
                                         CoordinateFormat coordinateFormat) {
        final String value = formatCoordinate(roundCoordinate(cord),
                                              coordinateFormat);
        // The rule for latitude applies here with "W" and "E": -73.5 in DD becomes "W 73.5", and 0
        // becomes "E 0.0".
        if (value.startsWith("-")) {
            return value.replaceFirst("-", "W ");
        }
        else {
            return "E " + value;
        }
    }

    private static final int COORD_DECIMAL_DIGITS = 6;

    public static double roundCoordinate(double c) {
        return roundTo(c, COORD_DECIMAL_DIGITS);
    }

    public static double roundTo(double d, int scale) {
        try {
            // new BigDecimal(d) takes the exact binary value of the double, and HALF_EVEN then
            // rounds it. For example, roundTo(41.99999999999996, 9) gives 42.0.
            BigDecimal bigDecimal = new BigDecimal(d).setScale(scale,
                                                               RoundingMode.HALF_EVEN);
            return bigDecimal.doubleValue();
        }
        catch (final Exception e) {
            Log.e("ss_Utils", "failed to round coordinate: " + d, e);
            return d;
        }
    }

    /**
     * Returns formatted string representation of supplied Place's coordinates.
     */
    public static String formatLocation(Context context, Place place,
                                        CoordinateFormat coordinateFormat) {
        String rawCoord = "";
        String formattedCoord = "";

        // Each case sets both strings: rawCoord is the bare value, and formattedCoord is what the
        // user sees. Grid formats prefix a localized label and two spaces, while DM, DMS and W3W
        // show the raw text as is.
        switch (coordinateFormat) {
            case DM:
            case DMS:
                rawCoord = formatLatLon(place, coordinateFormat);
                formattedCoord = rawCoord;
                break;
            case UTM:
                rawCoord = CoordinateParser.toUtm(place.getLatitude(), place.getLongitude());
                formattedCoord = context.getString(AppResources.Strings.utm) + "  " + rawCoord;
                break;
            case MGRS:
            {
                // This is the MGRS digit precision from preferences, with 5 as the default when
                // the preference is unset.
                int precision = AppPreferences.getInstance().getInt(
                        "mgrs_precision_pref", 5);
                rawCoord = CoordinateParser.toMgrs(place.getLatitude(), place.getLongitude(), precision);
                formattedCoord = context.getString(AppResources.Strings.mgrs) + "  " + rawCoord;
            }
                break;
            case GEOREF:
                rawCoord = CoordinateParser.toGeoref(place.getLatitude(), place.getLongitude());
                formattedCoord = context.getString(AppResources.Strings.georef) + "  " + rawCoord;
                break;
            case W3W:
                rawCoord = getWhat3Words(place);
                formattedCoord = rawCoord;
                break;
            case PLUSCODE:
                // Only a NumberFormatException is caught here. The error is reported and shown in
                // a toast, and the result falls back to the same decimal text that the default
                // case uses.
                try {
                    rawCoord = getPlusCode(place);
                    formattedCoord = context.getString(AppResources.Strings.plusCode) + "  " + rawCoord;
                } catch (NumberFormatException e) {
                    ErrorReporter.getInstance().reportWithMessage("Failed to get plus code for: " + place.getLatitude() + "," + place.getLongitude(), e, true);
                    Toast.makeText(context, "Failed to get plus code for: " + place.getLatitude() + "," + place.getLongitude(), Toast.LENGTH_LONG).show();
                    // fall back to the plain latitude/longitude text
                    rawCoord = place.getCoordinatesText();
                    formattedCoord = formatLatLonText(context, place);
                }
                break;
            default:
            {
                rawCoord = place.getCoordinatesText();
                formattedCoord = formatLatLonText(context, place);
            }
            break;
        }
        // This side effect stores the pair on the Place, so later reads of its raw coordinates see
        // the value chosen here. getWhat3Words and getPlusCode read that same stored value.
        place.setRawCoordinatesPair(rawCoord, formattedCoord);

        return formattedCoord;
    }

    private static String getWhat3Words(Place place) {
        String w3w = place.getRawCoordinates();
        // The whole stored raw string is kept, not only the matched part, when it contains three
        // letter-only words joined by dots. Otherwise decimal text is computed from the latitude
        // and longitude.
        Matcher matcher = AddressParser.createMatcher(w3w, "([a-zA-Z]+\\.[a-zA-Z]+\\.[a-zA-Z]+)");
        boolean contains3Words = matcher.find();
        if ("".equals(w3w) || !contains3Words) {
            w3w = CoordinateParser.toDecimal(place.getLatitude(), place.getLongitude());
        }
        return w3w;
    }

    private static String getPlusCode(Place place) {
        String plusCode = place.getRawCoordinates();
        // The stored raw text is kept only when it is non-null, non-empty and matches both
        // patterns. Any full match of the first pattern also holds a match of the second, so in
        // effect a stored full code with eight characters before '+' is kept. Anything else is
        // recomputed from the coordinates, and that step may throw the NumberFormatException that
        // formatLocation catches.
        if (plusCode == null || "".equals(plusCode)
         || !AddressParser.createMatcher(plusCode, "([23456789C][23456789CFGHJMPQRV][23456789CFGHJMPQRVWX]{6}\\+[23456789CFGHJMPQRVWX]{2,3})").find()
         || !AddressParser.createMatcher(plusCode, "([23456789CFGHJMPQRVWX]{4,6}\\+[23456789CFGHJMPQRVWX]{2,3})").find()) {
            plusCode = CoordinateParser.toPlusCode(place.getLatitude(), place.getLongitude());
        }
        return plusCode;
    }

    private static String formatLatLon(Place place,
                                       CoordinateFormat coordinateFormat) {
        return formatLatitude(place.getLatitude(), coordinateFormat) + "    " +
               formatLongitude(place.getLongitude(), coordinateFormat);
    }

    private static String formatLatLonText(Context context, Place place) {
        return context.getString(AppResources.Strings.latitude) + "  " + place.getLatitudeText() + "    " +
               context.getString(AppResources.Strings.longitude) + "  " + place.getLongitudeText();
    }

    public static void shareLocation(Context context, Place place,
                                     boolean attachTime, boolean attachAlt,
                                     CharSequence alt, boolean attachMapImage, String what3words) {
        final String placeName = place.getDisplayText();
        final String fullLocationName = place.getLatitudeText() + "," + place.getLongitudeText();

        String altStr;
        String inboxTitle = place.getName();

        // The subject falls back to the app name plus "lat,lon" when the place has no name, an
        // empty name, or the localized no-address text.
        if ((inboxTitle == null) || ("".equals(inboxTitle)) ||
            inboxTitle.equals(context.getString(AppResources.Strings.NoAddress))) {
            inboxTitle = context.getString(AppResources.Strings.app_name) + " - " +
                         fullLocationName;
        }

        String dateStr = "";
        if (attachTime) {
            dateStr = "\n" + place.getDateTime();
        }

        final String url = "http://location-share.example/?q=" + fullLocationName;

        if (attachAlt) {
            altStr = "\n" +
                     context.getString(AppResources.Strings.altitude_colon) + " " + alt;
        }
        else {
            altStr = "";
        }

        final String pin;
        // An empty what3words string adds nothing to the body. Otherwise a labelled link section
        // is appended after the location URL.
        if (!"".equals(what3words)) {
            pin = "\n\n3 word address\n" +
                  "https://map.what3words.com/" + what3words;
        }
        else {
            pin = what3words;
        }

        final String message =
          placeName + "\n" + inboxTitle + altStr + dateStr +
          "\n\n" + url + pin + "\n\n\n" +
          context.getString(AppResources.Strings.app_name) +
          ": https://short-link.example/app";

        // Favorites put their alias on the line above the message. The subject stays unchanged.
        String messageText = message;
        if (place.isFavorite()) {
            messageText = place.getAlias() + "\n" + message;
        }

        Intent mailintent = new Intent();
        mailintent.setAction(Intent.ACTION_SEND);
        mailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, inboxTitle);
        mailintent.putExtra(android.content.Intent.EXTRA_TEXT, messageText);

        // The screenshot is attached by a file URI from ScreenshotHelper.screenshotPath, and the
        // MIME type stays text/plain.
        if (attachMapImage) {
            File imageFile = new File(ScreenshotHelper.screenshotPath);
            Uri uri = Uri.fromFile(imageFile);
            mailintent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        mailintent.setType("text/plain");

        context.startActivity(Intent.createChooser(mailintent,
          context.getResources().getText(AppResources.Strings.ShareLocation)));
    }

    public static void shareApp(Context context) {
        Intent mailintent = new Intent();
        mailintent.setAction(Intent.ACTION_SEND);
        mailintent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            String.format("%s!", context.getString(AppResources.Strings.app_name)));
        mailintent.putExtra(android.content.Intent.EXTRA_TEXT,
                            context.getString(AppResources.Strings.app_recommandation, "https://short-link.example/app-invite"));
        mailintent.setType("text/plain");
        context.startActivity(Intent.createChooser(mailintent,
          context.getResources().getText(AppResources.Strings.Share)));
    }

    /**
     * Returns String with exception stack trace.
     */
    public static String getStackTrace(final Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 2.625 gives 7.875 + 0.5 = 8.375, which becomes 8. While density
        // is still 0, every result is 0.
        return (int)((float)dp * density + 0.5F);
    }

    public static void rateApp(Context activity) {
        String appPackageName = activity.getPackageName();
        openPlayStore(activity, appPackageName);
    }

    public static void openPlayStore(Context activity, String appPackageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market: URI opens the store app. If no app handles it, the
            // ActivityNotFoundException sends the user to the web store page instead.
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void sendEmail(Context activity, String emailSubject) {
        Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
        sendEmailIntent.setType("plain/text");
        sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                activity.getText(AppResources.Strings.contact_email).toString()
        });
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        activity.startActivity(sendEmailIntent);
    }

    public static String parseAndFormatDate(String value, String strDateFormat) {
        String newValue = value;

        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.getDefault());
        // The input is parsed as UTC and reformatted in UTC, so the clock time is unchanged. If
        // parsing fails, the original string is returned.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = dateFormat.parse(value);
            newValue = formatDate(date, TimeZone.getTimeZone("UTC"));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return newValue;
    }

    public static String formatDate(Date date, TimeZone timeZone) {
        return formatDateWithPattern(date, timeZone, "yyyy-MM-dd  HH:mm:ss ZZZZ");
    }

    public static String formatDateWithPattern(Date date, TimeZone timeZone, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        // With a null zone the formatter keeps the device default zone. The default locale also
        // controls digits and names.
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
        }
        return dateFormat.format(date);
    }

    public static String reformatDate(String value, String inputFormat, String outputFormat) {
        String newValue = value;

        // No zone is set on the parser, so the input is read in the device zone and then written
        // in UTC. Depending on the device offset, this can shift the printed time. A parse failure
        // returns the input unchanged.
        SimpleDateFormat dateFormat = new SimpleDateFormat(inputFormat, Locale.getDefault());
        try {
            Date date = dateFormat.parse(value);
            newValue = formatDateWithPattern(date, TimeZone.getTimeZone("UTC"), outputFormat);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return newValue;
    }
}
