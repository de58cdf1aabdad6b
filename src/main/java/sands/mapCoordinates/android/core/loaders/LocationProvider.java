/*
 * Contract that LocationActivity uses to request, read and check device location.
 */
package sands.mapCoordinates.android.core.loaders;

import sands.mapCoordinates.android.core.items.Place;

public interface LocationProvider {
    void requestLocation();
    Place getLocation();
    boolean isAnyProviderEnabled();
    boolean isGpsEnabled();
    void onResumed();
}
