/*
 * Keeps recent places and favorites as two static in-memory lists, loaded lazily from the
 * "history_preferences" SharedPreferences as JSON arrays and written back only by saveToPrefs or
 * exportJson. List membership relies on Place.equals. addToFavorites reuses the history object so
 * one Place sits in both lists, but after a load the two lists hold separate objects, so
 * updateEntry and the favorite removal methods update both. History is newest first and capped at
 * 10000 entries. exportJson adds formatted coordinate text to each entry, importJson replaces or
 * appends the stored JSON and reloads, and reset drops the lists so the next access reloads.
 */
package sands.mapCoordinates.android.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sands.mapCoordinates.android.core.items.CoordinateFormat;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.util.AppUtils;
import sands.mapCoordinates.android.util.CoordinateParser;

public class HistoryStore {
    /**
     * Null means not loaded yet; each accessor loads on demand.
     */
    private static ArrayList<Place> historyList;
    private static ArrayList<Place> favoritesList;

    private static void loadFromPrefs(Context context) {

        // Both lists are replaced, so any unsaved in-memory changes are discarded.
        historyList = new ArrayList<>();
        favoritesList = new ArrayList<>();

        SharedPreferences sp = context.getSharedPreferences("history_preferences", Context.MODE_PRIVATE);
        String historyString = sp.getString("history_key", "[]");
        String favoritesString = sp.getString("favorites_key", "[]");

        try {
            JSONArray jsonArray = new JSONArray(historyString);
            int size = jsonArray.length();
            // Only the first 10000 stored history entries are read.
            if (size > 10000)
                size = 10000;

            for (int i = 0; i < size; i++) {
                JSONObject dataPoint = jsonArray.optJSONObject(i);
                Place place = new Place(dataPoint);
                historyList.add(place);
            }
        } catch (JSONException e) {
            // A malformed stored string leaves that list empty without stopping the favorites from
            // loading.
            e.printStackTrace();
        }

        try {
            JSONArray jsonArray = new JSONArray(favoritesString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataPoint = jsonArray.optJSONObject(i);
                // Each loaded favorite is forced to isFavorite true, even when saved without the
                // flag.
                boolean isFavorite = dataPoint.optBoolean("isFavorite", false);
                if (!isFavorite)
                    dataPoint.putOpt("isFavorite", true);

                Place place = new Place(dataPoint);
                favoritesList.add(place);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveToPrefs(Context context) {

        // Nothing is written if the lists were never loaded, so stored data is not overwritten by
        // empty lists.
        if (historyList == null)
            return;

        JSONArray historyArray = new JSONArray();
        for (Place p : historyList) {
            JSONObject dataPoint = p.toJson();
            historyArray.put(dataPoint);
        }

        JSONArray favoritesArray = new JSONArray();
        for (Place p : favoritesList) {
            JSONObject dataPoint = p.toJson();
            favoritesArray.put(dataPoint);
        }

        SharedPreferences sp = context.getSharedPreferences("history_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("history_key", historyArray.toString());
        editor.putString("favorites_key", favoritesArray.toString());
        // apply() writes asynchronously.
        editor.apply();
    }

    public static void addToHistory(Context context, Place place) {
        if (historyList == null)
            loadFromPrefs(context);

        // An equal place already in history is neither added again nor moved to the front.
        if (historyList.contains(place))
            return;

        // when an entry is added to history, we check if there's already a matching entry in favorites.
        // if yes, we copy the favorites' values to location
        // if not, we just go ahead.

        int index = favoritesList.indexOf(place);
        if (index != -1) {
            Place favPlace = favoritesList.get(index);
            // The favorite's stored values are copied into the caller's place, and history then
            // keeps its own copy rather than the caller's object.
            place.copyFrom(favPlace);
        }
        // keep a copy in history
        historyList.add(0, new Place(place));

        // Only one entry is removed per trim, which keeps the size at 10000 or less because
        // entries are added one at a time.
        trimHistory();
    }

    public static void addToFavorites(Context context, Place place) {
        if (favoritesList == null || historyList == null)
            loadFromPrefs(context);

        if (favoritesList.contains(place))
            return;

        // add (or set) this location to favorite and keep track of the same object in history's list.
        Place favPlace;
        int index = historyList.indexOf(place);
        // The existing history object is reused so both lists point at the same Place.
        if (index >= 0)
            favPlace = historyList.get(index);
        else {
            // keep a copy in favorites
            favPlace = new Place(place);

            // also keep a copy in history
            historyList.add(favPlace);
        }
        favPlace.setFavorite(true);
        // Favorites are kept newest first.
        favoritesList.add(0, favPlace);
    }

    public static ArrayList<Place> getFavorites(Context context) {
        if (favoritesList == null)
            loadFromPrefs(context);

        // The live list is returned, so changes the caller makes alter the store.
        return favoritesList;
    }

    static ArrayList<Place> getHistory(Context context) {
        if (historyList == null)
            loadFromPrefs(context);

        return historyList;
    }

    public static void updateEntry(Context context, Place place) {
        if (favoritesList == null || historyList == null)
            loadFromPrefs(context);

        // we maintain references of the same location to facilitate easy updates
        int favoriteIndex = favoritesList.indexOf(place);
        int historyIndex = historyList.indexOf(place);

        // note same location may exist in both the list or only in one of them
        // in such case, either index will be -1

        if (favoriteIndex >= 0)
            favoritesList.get(favoriteIndex).copyFrom(place);

        if (historyIndex >= 0)
            historyList.get(historyIndex).copyFrom(place);
    }

    public static Place findEntry(Context context, double latitude, double longitude) {

        // The lookup key holds only coordinates, so matching depends on how Place.equals compares
        // them.
        Place location = new Place(latitude, longitude);
        if (favoritesList == null || historyList == null)
            loadFromPrefs(context);

        int favoriteIndex = favoritesList.indexOf(location);
        int historyIndex = historyList.indexOf(location);

        Place favPlace = null;
        if (favoriteIndex >= 0)
            favPlace = favoritesList.get(favoriteIndex);

        Place histPlace = null;
        if (historyIndex >= 0)
            histPlace = historyList.get(historyIndex);

        // The history entry wins when both lists match.
        return histPlace != null ? histPlace : favPlace;
    }

    public static void removeFromFavorites(Context context, Place place) {
        if (favoritesList == null || historyList == null)
            loadFromPrefs(context);

        int index = historyList.indexOf(place);
        // The history entry is unmarked before the place leaves favorites, so the history row no
        // longer shows as a favorite.
        if (index >= 0)
            historyList.get(index).setFavorite(false);

        favoritesList.remove(place);
    }

    static void removeFromHistory(Context context, Place place) {

        if (historyList == null)
            loadFromPrefs(context);

        // Removing from history leaves favorites untouched.
        historyList.remove(place);
    }

    private static void trimHistory() {

        // cap history size
        if (historyList.size() > 10000)
            historyList.remove(10000);
    }

    public static void clearHistory(Context context) {
        if (historyList == null)
            loadFromPrefs(context);

        historyList.clear();
    }

    public static void clearFavorites(Context context) {
        if (favoritesList == null)
            loadFromPrefs(context);

        // update history copy of the cleared favorites
        if (null != historyList)
            for (Place place : favoritesList) {
                int index = historyList.indexOf(place);
                if (index >= 0)
                    historyList.get(index).setFavorite(false);
            }

        favoritesList.clear();
    }

    public static void reset() {
        if (historyList != null) {
            historyList.clear();
            // Null forces a reload from prefs on next access; changes made since the last save are
            // lost.
            historyList = null;
        }
        if (favoritesList != null) {
            favoritesList.clear();
            favoritesList = null;
        }
    }

    public static boolean isLatestEntry(Context context, Place place) {
        ArrayList<Place> list = getHistory(context);
        // True only when the place equals the newest history entry; a null place or empty history
        // gives false.
        return place != null && !list.isEmpty() && place.equals(list.get(0));
    }

    public static String exportJson(Context context) {

        // Saving first makes the export match memory; if the lists were never loaded, the save is
        // skipped and the stored strings are exported.
        saveToPrefs(context);

        SharedPreferences sp = context.getSharedPreferences("history_preferences", Context.MODE_PRIVATE);
        String historyJson = sp.getString("history_key", "[]");
        String favoritesJson = sp.getString("favorites_key", "[]");

        try {
            JSONArray history = formatCoordinates(context, new JSONArray(historyJson));
            JSONArray favorites = formatCoordinates(context, new JSONArray(favoritesJson));

            JSONObject rootObject = new JSONObject();
            rootObject.put("history_key", history);
            rootObject.put("favorites_key", favorites);

            return rootObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty string is returned when the stored JSON cannot be parsed.
        return "";
    }

    public static void importJson(Context context, String jsonString) {
        // The default replaces the stored lists instead of merging.
        importJson(context, jsonString, false);
    }

    static void importJson(Context context, String jsonString, boolean merge) {
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            SharedPreferences sp = context.getSharedPreferences("history_preferences", Context.MODE_PRIVATE);
            // Merge appends imported entries after the stored ones without removing duplicates,
            // e.g. stored history [a, b] plus imported [c] gives [a, b, c]; the base is the stored
            // data, not memory.
            if (merge) {
                String historyJson = sp.getString("history_key", "[]");
                String favoritesJson = sp.getString("favorites_key", "[]");

                JSONArray presentHistory = new JSONArray(historyJson);
                JSONArray presentFavorites = new JSONArray(favoritesJson);

                JSONArray historyToImport = rootObject.optJSONArray("history_key");
                JSONArray favoritesToImport = rootObject.optJSONArray("favorites_key");

                if (historyToImport == null)
                    historyToImport = new JSONArray();

                if (favoritesToImport == null)
                    favoritesToImport = new JSONArray();

                for (int i = 0; i < historyToImport.length(); i++)
                    presentHistory.put(historyToImport.get(i));

                // getJSONObject throws on a non-object favorite, which aborts the whole import
                // before anything is written.
                for (int i = 0; i < favoritesToImport.length(); i++)
                    presentFavorites.put(favoritesToImport.getJSONObject(i));

                rootObject.put("history_key", presentHistory);
                rootObject.put("favorites_key", presentFavorites);
            }
            SharedPreferences.Editor editor = sp.edit();
            // optString turns each array into its JSON text; a missing key stores "[]".
            editor.putString("history_key", rootObject.optString("history_key", "[]"));
            editor.putString("favorites_key", rootObject.optString("favorites_key", "[]"));
            editor.apply();
            // The reload replaces the in-memory lists with the imported content, which applies the
            // 10000 history cap again.
            loadFromPrefs(context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isFavorite(Context context, Place place) {
        // Only the favorites list is checked.
        if (favoritesList == null) loadFromPrefs(context);
        return favoritesList.contains(place);
    }

    private static JSONArray formatCoordinates(Context context, JSONArray array) {

        JSONArray result = new JSONArray();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            // optDouble gives NaN when the key is missing.
            double latitude = object.optDouble("latitude");
            double longitude = object.optDouble("longitude");
            try {
                object.put("formatted_coordinates", formatCoordinateText(context, latitude, longitude));
                result.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String formatCoordinateText(Context context, double latitude, double longitude) {
        String lat, lng;
        lat = String.valueOf(latitude);
        lng = String.valueOf(longitude);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        CoordinateFormat coordinateFormat = CoordinateFormat.fromCode(
                prefs.getInt("decimal_coordinates",
                        0));
        // DD, MGRS, UTM and GEOREF count as simple; every other format goes through formatLatitude
        // and formatLongitude.
        boolean simpleFormat = coordinateFormat == CoordinateFormat.DD
                || coordinateFormat == CoordinateFormat.MGRS || coordinateFormat == CoordinateFormat.UTM
                || coordinateFormat == CoordinateFormat.GEOREF;

        if (!simpleFormat) {
            lat = AppUtils.formatLatitude(latitude, coordinateFormat);
            lng = AppUtils.formatLongitude(longitude, coordinateFormat);

        } else if (coordinateFormat == CoordinateFormat.MGRS || coordinateFormat == CoordinateFormat.UTM
                || coordinateFormat == CoordinateFormat.GEOREF) {
            // Grid formats yield one combined string in lat and leave lng empty.
            if (coordinateFormat == CoordinateFormat.MGRS) {
                // MGRS precision comes from preferences, 5 when unset.
                int precision = prefs.getInt("mgrs_precision_pref", 5);
                lat = CoordinateParser.toMgrs(latitude, longitude, precision);
            } else if (coordinateFormat == CoordinateFormat.GEOREF) {
                lat = CoordinateParser.toGeoref(latitude, longitude);
            } else
                lat = CoordinateParser.toUtm(latitude, longitude);

            lng = "";
        }
        String result = lat + ", " + lng;
        // When either part is empty the halves are joined with no separator, giving just the grid
        // string; DD keeps the plain form such as "45.5, 10.25".
        if ("".equals(lat) || "".equals(lng)) result = lat + lng;
        return result;
    }
}
