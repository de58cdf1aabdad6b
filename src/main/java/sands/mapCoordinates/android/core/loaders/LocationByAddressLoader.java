/*
 * Looks up a Place for an address string through LocationLookup on a loader background thread;
 * LocationLoaderCallbacks creates this loader for the location loader id.
 */
package sands.mapCoordinates.android.core.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import sands.mapCoordinates.android.core.helpers.LocationLookup;
import sands.mapCoordinates.android.core.items.Place;

public class LocationByAddressLoader extends AsyncTaskLoader<Place> {

    private String address;

    @Override
    public Place loadInBackground() {
        return resolveLocation();
    }

    public LocationByAddressLoader(Context context, String address){
        super(context);
        this.address = address;
    }

    public Place resolveLocation(){
        // The result is passed through LocationLoaderCallbacks.onLoadFinished to its
        // LocationCallback.
        return LocationLookup.findLocation(getContext(), address);
    }
}
