/*
 * Declares the map operations that callers use without depending on a concrete map: markers from
 * GeoPoint lists or single Place values, camera moves, zoom, location display, lifecycle
 * forwarding, and access to the backing MapActivity.
 */
package sands.mapCoordinates.android.core;

import java.util.ArrayList;

import sands.mapCoordinates.android.core.items.GeoPoint;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.core.map.MapActivity;

public interface MapCallbacks {
    void setMarkers(ArrayList<GeoPoint> points);

    void showLocation(Place place);

    void moveTo(Place place);

    float getZoom();

    void clearMarkers();

    void addMarker(Place place);

    void onResume();

    void onPause();

    void onStart();

    void enableLocation();

    void disableLocation();

    void zoomIn();

    void zoomOut();

    void setZoom(int zoom);

    MapActivity getMap();
}
