/*
 * Decides from a stored crash flag and counter whether the map should move off Google Maps. On a
 * second consecutive crash it clears the flag, shows a warning and saves provider index 1. It then
 * lists Google first and whatever the superclass adds after it, so saved indices follow that
 * order. Both Google fragment tags create a MeasureMapFragment.
 */
package sands.mapCoordinates.android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import sands.mapCoordinates.android.core.MapCallbacks;
import sands.mapCoordinates.android.core.map.MapActivity;
import sands.mapCoordinates.android.google.GoogleMapProvider;
import sands.mapCoordinates.android.appinit.MeasureMapFragment;
import sands.mapCoordinates.android.paidPro.R;
import sands.mapCoordinates.android.widgets.mapProviders.MapProvider;

/**
 * Base activity with fallback mechanism to OSM in case of Google Maps failure
 */
public abstract class MapProviderFallbackActivity extends MapActivity {

    private static final int GOOGLE_MAPS_CRASHES_BEFORE_SWITCHING_TO_OSM = 2;

    @Override
    protected void addMapProviders(ArrayList<MapProvider> mapProviders) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean googleMapsCrashed = preferences.getBoolean("GoogleMapsCrash", false);
        int googleMapsCrashCount = readInt("google_maps_crashed_twice", 0);

        // Trace: flag set with stored count 1 gives 2 and hits the limit; flag unset with stored
        // count 1 resets to 0, so only back-to-back crashes count. The flag is cleared only when
        // the limit is reached.
        if (googleMapsCrashed) {
            googleMapsCrashCount++;
        } else if (googleMapsCrashCount == 1) {
            googleMapsCrashCount = 0;
        }

        final boolean hasReachedCrashLimit = GOOGLE_MAPS_CRASHES_BEFORE_SWITCHING_TO_OSM == googleMapsCrashCount;

        if (hasReachedCrashLimit) {

            Log.d("ss_MainGPSLibActivity", "Google Maps just crashed. Switching to Open Street Maps.");
            preferences.edit().putBoolean("GoogleMapsCrash", false).apply(); // reset the crash flag

            // Two long toasts queue back to back, keeping the warning visible for twice as long.
            for (int i = 0; i < 2; i++) {
                Toast.makeText(this, R.string.google_maps_crashed, Toast.LENGTH_LONG).show();
            }
            // Index 1 is the first provider after Google in the list built below.
            writeInt("current_map_provider_index_pref_key", 1);
            googleMapsCrashCount = 0;
        }

        writeInt("google_maps_crashed_twice", googleMapsCrashCount);

        // Google must be added first so that index 0 means Google and index 1 means the fallback.
        mapProviders.add(GoogleMapProvider.INSTANCE);
        super.addMapProviders(mapProviders);
    }

    @Override
    protected MapCallbacks createMapFragment(String tag) {
        // Both Google tags get the same fragment class; any other tag is left to the superclass.
        if ("gm_fragment_tag".equals(tag)){
            return new MeasureMapFragment();
        }
        if ("gm_street_view_fragment_tag".equals(tag)) {
            return new MeasureMapFragment();
        }

        return super.createMapFragment(tag);
    }

}
