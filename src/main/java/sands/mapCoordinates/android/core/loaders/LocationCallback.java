/*
 * Receives a resolved Place, or null, from a loader or a provider.
 */
package sands.mapCoordinates.android.core.loaders;

import sands.mapCoordinates.android.core.items.Place;

public interface LocationCallback {
    public void onLocationReceived(Place place);
}
