package sands.mapCoordinates.android.core.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.android.core.items.GeoPoint;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.history.HistoryStore;

public class LocationLookup {

    /**
     * Returns a string-representation of the address to a GeoPoint.
     * First, it checks whether it was previously saved in the history;
     * if so and its name is not empty, it returns that name.
     * Otherwise it performs a reverse-geocoding request with the Android geocoder and,
     * if that fails with an IOException, an online reverse-geocoding request.
     * <p>
     * Note: The function may return null in any case because the result is not guaranteed!
     */
    public static String getAddressFor(final Context context, GeoPoint geoPoint) {
        return resolveAddress(context, geoPoint.latitude, geoPoint.longitude);
    }

    /**
     * History names win over geocoding; an empty or null stored name falls through to a fresh
     * lookup.
     */
    public static String resolveAddress(final Context context, double latitude, double longitude) {
        final Place entry = HistoryStore.findEntry(context, latitude, longitude);
        if (entry != null) {
            final String name = entry.getName();
            if (name != null && !name.isEmpty())
                return name;
        }
        try {
            return geocodeAddress(context, latitude, longitude);
        } catch (final IOException e) {
            e.printStackTrace();
            return reverseGeocodeOnline(latitude, longitude);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String geocodeAddress(final Context context, double latitude, double longitude) throws IOException {
        final Geocoder geocoder = new Geocoder(context);
        final List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
        if (addressList == null || addressList.size() <= 0)
            throw new IOException();
        final Address address = addressList.get(0);
        StringBuilder strAddress = new StringBuilder();
        // getMaxAddressLineIndex is inclusive, and is -1 when there are no lines, which leaves the
        // builder empty and the address "".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
            strAddress.append(address.getAddressLine(i)).append(", ");
        int lastComma = strAddress.lastIndexOf(",");
        // Deletes the last ", ", so "A, B, " becomes "A, B".
        if (lastComma >= 0)
            strAddress.delete(lastComma, strAddress.length());
        return strAddress.toString();
    }

    private static String reverseGeocodeOnline(double latitude, double longitude) {
        JsonObject obj = fetchJson("https://nominatim.openstreetmap.org/reverse" +
                "?format=json&lat=" + latitude + "&lon=" + longitude);
        // The second service is tried only when the first gives no parsable object; an empty body
        // yields null from Gson.
        if (obj == null) {
            obj = fetchJson("https://eu1.locationiq.com/v1/reverse.php?key=YOUR_LOCATIONIQ_KEY" +
                    "&lat=" + latitude + "&lon=" + longitude + "&format=json");
        }
        if (obj == null)
            return null;
        return parseAddress(obj).getAddressLine(0);
    }

    /**
     * Finds a location (and corresponding coordinates) for a string query.
     * First, the function attempts to use the Android geocoder.
     * If this finds nothing or fails with an IOException, searchAddress is used (online).
     *
     * @return a Place for the given search query, with {@link GeoPoint#INVALID} as coordinates if they could not be retrieved.
     */
    public static Place findLocation(final Context context, String query) {
        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        Address address;
        try {
            final List<Address> addresses = geocoder.getFromLocationName(query, 1);
            // An empty geocoder result also falls back to the online search; newlines are replaced
            // because the online query is a single line.
            if (addresses.size() > 0)
                address = addresses.get(0);
            else
                address = searchAddress(query.replaceAll("\n", " "));
        } catch (IOException e) {
            e.printStackTrace();
            address = searchAddress(query.replaceAll("\n", " "));
        } catch (Exception e) {
            e.printStackTrace();
            address = null;
        }

        String name;
        GeoPoint point;
        if (address == null) {
            name = "";
            point = GeoPoint.INVALID;
        } else {
            double latitude = address.getLatitude();
            double longitude = address.getLongitude();
            point = new GeoPoint(latitude, longitude);
            name = address.getAddressLine(0);
        }

        final Place result = new Place(point);
        result.setName(name);
        return result;
    }

    /**
     * Returns an address-object that contains the address of the query.
     * This method uses OSM's "Nominatim"-search API.
     * If this returned nothing, it uses LocationIQ for the query.
     */
    public static Address searchAddress(final String query) {
        String geoQuery = query;
        try {
            // If encoding fails, the raw query is sent unencoded.
            geoQuery = URLEncoder.encode(query.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JsonArray results = fetchObject("https://nominatim.openstreetmap.org/search" +
                "?limit=1&format=json&q=" + geoQuery, JsonArray.class);

        // The fallback service runs when the first returns nothing or an empty array.
        if (results == null || results.size() == 0) {
            results = fetchObject("https://eu1.locationiq.com/v1/search.php?key=YOUR_LOCATIONIQ_KEY" +
                    "&q=" + geoQuery + "&format=json&limit=1", JsonArray.class);
        }
        if (results == null || results.size() == 0)
            return null;

        return parseAddress(results.get(0).getAsJsonObject());
    }

    private static Address parseAddress(JsonObject jsonObject) {
        double longitude;
        double latitude;
        try {
            longitude = jsonObject.get("lon").getAsDouble();
            latitude = jsonObject.get("lat").getAsDouble();
        } catch (NullPointerException e) {
            e.printStackTrace();
            longitude = latitude = Double.NaN;
        }

        String addressLine;
        JsonObject addressObj = jsonObject.getAsJsonObject("address");
        if (addressObj == null) {
            try {
                addressLine = jsonObject.get("display_name").getAsString();
            } catch (NullPointerException e) {
                e.printStackTrace();
                addressLine = "";
            }
        } else {
            final Set<Map.Entry<String, JsonElement>> entrySet = addressObj.entrySet();
            StringBuilder result = new StringBuilder();
            for (final Map.Entry<String, JsonElement> object: entrySet) {
                String key = object.getKey();
                // These fields are skipped as too fine or redundant; the remaining fields are
                // joined in the service's key order.
                if ("neighbourhood".equals(key) || "suburb".equals(key) || "region".equals(key) ||
                        "county".equals(key) || "state_district".equals(key) ||
                        "country_code".equals(key)) {
                    continue;
                }
                result.append(object.getValue().getAsString()).append(", ");
            }
            int length = result.length();
            // Strips the trailing ", "; if every field was skipped there is none.
            if (length >= 2)
                result.delete(length - 2, length);
            addressLine = result.toString();
        }

        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, addressLine);
        return address;
    }

    private static JsonObject fetchJson(String urlString) {
        return fetchObject(urlString, JsonObject.class);
    }

    /**
     * Gson returns null for an empty string, which is what fetchUrl returns on failure, and a
     * malformed or truncated response gives null too, so callers treat null as "no response".
     */
    private static <T> T fetchObject(final String urlString, final Class<T> classType) {
        final String result = fetchUrl(urlString);
        final Gson gson = new Gson();
        try {
            return gson.fromJson(result, classType);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Never throws on network errors; it reports them and returns "", or the partial result read
     * before the error.
     */
    private static String fetchUrl(final String urlString) {
        InputStream in = null;
        String result = "";
        // The key is redacted only in this log line; the error report below includes the full URL.
        Log.d("LocationManager", "Request url: " + redactApiKey(urlString));
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Referer", "contact@mail.example");

            urlConnection.setInstanceFollowRedirects(true);
            in = new BufferedInputStream(urlConnection.getInputStream());
            result = readStream(in);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            final String message = "Request:\n" + urlString;
            ErrorReporter.getInstance().reportWithMessage(message, e, false);
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        Log.d("LocationManager", "Response: " + result);
        return result;
    }

    // Hides API keys in request URLs before they are logged
    private static String redactApiKey(final String urlString) {
        return urlString.replaceAll("key=[^&]*", "key=***");
    }

    private static String readStream(InputStream in) throws IOException {
        // Lines are concatenated without separators, which does not change JSON content.
        final BufferedReader r = new BufferedReader(new InputStreamReader(in));
        // available() is only a capacity hint; the builder grows as needed.
        final StringBuilder sb = new StringBuilder(in.available());
        for (String line; (line = r.readLine()) != null; ) {
            sb.append(line);
        }
        return sb.toString();
    }

    public static String expandShortUrl(String urlString) {
        final String API_KEY = "YOUR_URLSHORTENER_API_KEY";
        // The short URL is appended without encoding.
        final String gdUrl = "https://www.googleapis.com/urlshortener/v1/url?shortUrl=" +
                urlString + "&key=" + API_KEY;
        try {
            JsonObject jObj = fetchJson(gdUrl);
            return jObj.get("longUrl").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return a TimeZone-object associated with the location,
     * or null if it could not be retrieved.
     */
    public static TimeZone getTimeZone(double latitude, double longitude) {
        // Any failure, including a null response or missing timezoneId, yields null.
        String url = "http://api.geonames.org/timezoneJSON?lat=" + latitude + "&lng=" +
                longitude + "&username=sampleuser";
        try {
            JsonObject timeZoneResult = fetchJson(url);
            return TimeZone.getTimeZone(timeZoneResult.get("timezoneId").getAsString());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an elevation value (in meters).
     */
    public static int getElevation(double latitude, double longitude) {
        JsonObject jObj;
        int elevation;
        try {
            // A failed request returns 0, which cannot be told apart from sea level.
            elevation = fetchJson("http://api.geonames.org/astergdemJSON?lat=" + latitude +
                    "&lng=" + longitude + "&username=sampleuser_altitude").get("astergdem").getAsInt();
        } catch (Exception e) {
            return 0;
        }
        // -9999 is treated as "no value from this source", and only then is the second service
        // asked.
        if (elevation != -9999)
            return elevation;
        try {
            jObj = fetchJson("https://maps.googleapis.com/maps/api/elevation/" +
                    "json?key=YOUR_ELEVATION_API_KEY&locations=" +
                    latitude + "," + longitude);

            return jObj.getAsJsonArray("results").get(0).getAsJsonObject().get("elevation").getAsInt();
        } catch (final Exception ignored) {

        }
        return 0;
    }

    /**
     * Must stay sorted in ascending order for the binary search; an unsorted entry could be
     * missed.
     */
    private static final String[] supportedLanguages = {
            "ar", "de", "en", "es", "fi", "fr", "it", "mn", "pl", "pt", "ru", "sv", "sw", "tr"
    };

    /**
     * Returns a sequence of three words for a location on earth.
     * Translation of the three words is done by the W3W.
     */
    public static String getWords(double latitude, double longitude) {
        String url;
        try {
            final String currentLanguage = Locale.getDefault().getLanguage();
            int languageIndex = Arrays.binarySearch(supportedLanguages, currentLanguage);
            String validLanguage = "en";
            // binarySearch returns a negative insertion point when the language is absent, so the
            // upper bound check is always true; unsupported languages fall back to "en".
            if (languageIndex >= 0 && languageIndex < supportedLanguages.length)
                validLanguage = supportedLanguages[languageIndex];
            url = "https://api.what3words.com/v2/reverse" +
                    "?key=YOUR_W3W_API_KEY&display=minimal&coords=" + latitude + "," + longitude +
                    "&lang=" + validLanguage;
            return fetchJson(url).get("words").getAsString();
        } catch (final Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(e, false);
        }
        // "Error" is returned as a literal string, so callers cannot tell it apart from real words
        // except by comparing with it.
        return "Error";
    }

    /**
     * Returns a {@link GeoPoint} for a given sequence of three words.
     * It uses the geocoder of the W3W to parse the words and returns the result.
     *
     * @return the coordinates for the words, or {@link GeoPoint#INVALID GeoPoint(INVALID, INVALID)} if coordinates could not be retrieved.
     */
    public static GeoPoint getCoordinatesFromWords(String words) {
        String url;
        final String currentLanguage = Locale.getDefault().getLanguage();
        int languageIndex = Arrays.binarySearch(supportedLanguages, currentLanguage);
        String validLanguage = "en";
        if (languageIndex >= 0 && languageIndex < supportedLanguages.length)
            validLanguage = supportedLanguages[languageIndex];
        url = "https://api.what3words.com/v2/forward" +
                "?key=YOUR_W3W_API_KEY&display=minimal&addr=" + Uri.encode(words) + "&lang=" + validLanguage;
        JsonObject result = null;
        try {
            result = fetchJson(url);
            JsonObject geometry = result.getAsJsonObject("geometry");
            return new GeoPoint(geometry.get("lat").getAsDouble(), geometry.get("lng").getAsDouble());
        } catch (final Exception e) {
            e.printStackTrace();

            // result is still null here when fetchJson failed or returned nothing.
            final String message = "Request:\n" + url + "\nResponse:\n" + result;
            ErrorReporter.getInstance().reportWithMessage(message, e, false);
        }
        return GeoPoint.INVALID;
    }

    /**
     * Returns a {@link Place} for the given place-ID details.
     * It uses the google-places API to parse the Google place-ID and returns the result
     *
     * @return the coordinates corresponding to the requested place-ID, or {@code null} if coordinates could not be retrieved.
     */
    public static Place getCoordinatesFromPlaceId(final PlaceIdType idType, final String id) {
        try {
            // Query Google Places API for an initial response with place details
            final String url = GOOGLE_PLACES_API_PLACE_DETAILS_URL + "?" + idType.code + "=" + id +
                    GOOGLE_PLACES_API_PLACE_DETAILS_FIELD;
            JsonObject js = fetchJson(url);
            // A missing status field throws and ends in the catch block, which also returns null.
            if (!"OK".equals(js.get("status").getAsString())) {
                ErrorReporter.getInstance().logTagged("LocationManager", "getCoordinatesFromCid",
                        "status not ok for " + idType.code + ": " + id + " with " +
                                "response " + js.toString());
                return null;
            }

            final JsonObject location = js.getAsJsonObject("result").getAsJsonObject("geometry").getAsJsonObject("location");
            return new Place(location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
        } catch (final Exception e) {
            final String message = "Failed to convert to lat long, " + idType.code + ": " + id;
            // Unlike the other lookups, this one reports with the boolean set to true.
            ErrorReporter.getInstance().reportWithMessage(message, e, true);
            return null;
        }
    }

    private static final String GOOGLE_PLACES_API_PLACE_DETAILS_URL =
            "https://maps.googleapis.com/maps/api/place/details/json";
    private static final String GOOGLE_PLACES_API_PLACE_DETAILS_FIELD =
            "&fields=geometry&key=YOUR_PLACES_API_KEY";

    /**
     * code is the query parameter name sent to the Places details endpoint.
     */
    public enum PlaceIdType {
        CID("cid"),
        FTID("ftid");

        private String code;

        PlaceIdType(String code) {
            this.code = code;
        }
    }
}
