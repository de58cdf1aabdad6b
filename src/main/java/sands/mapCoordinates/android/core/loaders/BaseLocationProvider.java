/*
 * Holds the shared conversion from a platform Location to the app's Place for location providers,
 * copying latitude, longitude, accuracy and altitude.
 */
package sands.mapCoordinates.android.core.loaders;

import android.location.Location;
import sands.mapCoordinates.android.core.items.Place;

public abstract class BaseLocationProvider implements LocationProvider {

    public Place toPlace(Location location){
        // A null location, such as a timeout with no cached fix, becomes a null Place, which
        // callers treat as "no location".
        if(location == null) return null;
        Place p = new Place(location.getLatitude(), location.getLongitude());
        p.setAccuracy(location.getAccuracy());
        p.setAltitude(location.getAltitude());

        return p;
    }
}
