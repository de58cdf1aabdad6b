/*
 * A loader host that also supplies the current Place, whose location seeds each geocode request.
 */
package sands.mapCoordinates.android.core.map;

import sands.mapCoordinates.android.LoaderInitializer;
import sands.mapCoordinates.android.core.items.Place;

public interface Locatable extends LoaderInitializer {
	Place getAddress();
}
