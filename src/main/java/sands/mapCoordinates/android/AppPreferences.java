/*
 * Wraps the default SharedPreferences in one shared instance that init(Context) must fill before
 * use. Getters and contains return the caller's default or false while preferences is null, but
 * the put and remove methods use it directly and so need init first. Overloads taking a string
 * resource id turn it into the real key through the resources stored by init. Every write goes
 * through apply(), and the static isX helpers read fixed keys through INSTANCE.
 */
package sands.mapCoordinates.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import sands.mapCoordinates.lib.R;

public class AppPreferences {
    private static final AppPreferences INSTANCE = new AppPreferences();
    /**
     * Null until init; each getter checks it and returns the default instead.
     */
    private SharedPreferences preferences;
    /**
     * Used only to resolve string resource ids into preference key strings.
     */
    private Resources resources;

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    /**
     * A later call replaces both references with those from the new context.
     */
    public void init(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        resources = context.getResources();
    }

    public static boolean isShowRuler() {
        return INSTANCE.getBoolean(R.string.key_show_ruler, false);
    }

    public static boolean isShowFavoritesOnMap() {
        return INSTANCE.getBoolean(R.string.key_show_favorites_on_map, false);
    }

    public static boolean isAlwaysShowCurrentLocationOnMap() {
        return INSTANCE.getBoolean(R.string.key_always_show_current_location_on_map, false);
    }

    public static boolean isShowAliasDialog() {
        // This is the only helper defaulting to true, so the alias dialog appears until the user
        // turns it off.
        return INSTANCE.getBoolean(R.string.key_show_alias_dialog, true);
    }

    private String getResourceString(int resourceId) {
        return resources.getString(resourceId);
    }

    /**
     * Checks preferences before touching resources, because init sets both together and resources
     * is also null before init.
     */
    public boolean getBoolean(int keyResId, boolean defValue) {
        if (preferences == null) {
            return defValue;
        }

        return getBoolean(getResourceString(keyResId), defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (preferences == null) {
            return defValue;
        }
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(int keyResId, boolean value) {
        String keyString = getResourceString(keyResId);

        putBoolean(keyString, value);
    }

    public void putBoolean(String keyString, boolean value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(keyString, value);

        // apply() updates the in-memory map at once and writes to disk in the background, so an
        // immediate read sees the new value.
        editor.apply();
    }

    public String getString(String key, String defValue) {
        if (preferences == null) {
            return defValue;
        }
        return preferences.getString(key, defValue);
    }

    public void putString(int keyResId, String value) {
        String keyString = getResourceString(keyResId);
        putString(keyString, value);
    }

    public void putString(String keyString, String value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyString, value);

        editor.apply();
    }

    public float getFloat(String key, float defValue) {
        if (preferences == null) {
            return defValue;
        }
        return preferences.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);

        editor.apply();
    }

    public void putLong(String key, long value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);

        editor.apply();
    }

    public int getInt(String key, int defValue) {
        if (preferences == null) {
            return defValue;
        }
        try {
            // A ClassCastException is thrown when the key holds another type, for example a string
            // stored by putString under the same key; the default is returned then.
            return preferences.getInt(key, defValue);
        } catch (NullPointerException | ClassCastException e){
            return defValue;
        }
    }

    public void putInt(String key, int value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);

        editor.apply();
    }

    public boolean contains(String key) {
        // Returns false before init rather than throwing.
        return preferences != null && preferences.contains(key);
    }

    public void remove(String key) {
        // An editor is opened only when the key exists; init must have run first.
        if (preferences.contains(key)) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.apply();
        }
    }
}
