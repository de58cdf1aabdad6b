/*
 * Holds the pattern that matched and the location built from it, as returned by
 * AddressParser.parse; the pattern is empty when nothing matched.
 */
package sands.mapCoordinates.android.core.map;

import sands.mapCoordinates.android.core.items.GeoPoint;

public class GeocodeResult {
	private final GeoPoint location;
	private final String pattern;

	public GeocodeResult(String pattern, GeoPoint location) {
		this.location = location;
		this.pattern = pattern;
	}

	public GeoPoint getLocation() {
		return location;
	}

	public String getPattern() {
		return pattern;
	}
}
