package sands.mapCoordinates.android.core;

import android.location.Location;
import android.os.Parcelable;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import sands.mapCoordinates.android.AppPreferences;
import sands.mapCoordinates.android.core.items.GeoPoint;
import sands.mapCoordinates.android.core.items.CoordinateFormat;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.core.map.MapActivity;
import sands.mapCoordinates.android.history.HistoryStore;
import sands.mapCoordinates.android.util.AppUtils;

/**
 * Common map view contract shared by measuring maps.
 *
 * <p>Default implementations of several operations live as static
 * methods in the nested {@code MeasureHelper} class.
 *
 * @param <PointType> type used to represent a geographic point.
 */
public interface MeasureView<PointType extends Parcelable> extends MapCallbacks {
    /**
     * Creates a point instance from the supplied coordinates.
     *
     * @param latitude point latitude.
     * @param longitude point longitude.
     * @return point instance.
     */
    PointType createPoint(double latitude, double longitude);

    /**
     * Returns latitude of the point.
     *
     * @param point point to use.
     * @return latitude.
     */
    double getLatitude(PointType point);

    /**
     * Returns longitude of the point.
     *
     * @param point point to use.
     * @return longitude.
     */
    double getLongitude(PointType point);

    /**
     * Converts the given location into a map point.
     *
     * @param location location to convert.
     * @return point.
     */
    PointType toPoint(Place location);

    /**
     * Converts the given map point into a location.
     *
     * @param position point to convert.
     * @return location.
     */
    Place toPlace(PointType position);

    void moveTo(PointType point);

    void zoomTo(PointType point, float zoomLevel);

    void centerOnCurrentLocation();

    float getZoomLevel();

    float getMaxZoom();

    float getDefaultZoom();

    float getMinZoom();

    void setCurrentLocationMarkerPosition(PointType point);

    void setTitleText(String title);

    void hideInfoWindow();

    boolean isMyLocationEnabled();

    void enableMyLocation();

    void disableMyLocation();

    void addFavoriteMarker(Place location);

    void clearFavoriteMarkers();

    void removeFavoriteMarker(Place location);

    void addMeasureMarker(PointType point);

    void removeMarkerAt(int index);

    void drawPolyline();

    void clearPolyline();

    void drawPolygon();

    void clearPolygon();

    void drawCircle(PointType point, double radius);

    void clearCircle();

    void setMapType(int position);

    void onMapSettingsChanged();

    /**
     * Shows a status line near the map.
     *
     * @param text status text.
     */
    void showStatus(String text);

    void setFollowing(boolean following);

    boolean isFollowing();

    ArrayList<PointType> getPoints();

    /**
     * Updates the title text for a point.
     *
     * @param position point to update.
     * @param title new title.
     */
    default void setTitle(PointType position, String title) {
        setCurrentLocationMarkerPosition(position);
        setTitleText(title);
    }

    /**
     * Adds a point to the measurement sequence.
     *
     * @param position point to add.
     */
    default void addMeasurePoint(PointType position) {
        MeasureHelper.handlePointTap(this, position);
    }

    default void removeMeasurePoint(PointType position) {
        MeasureHelper.removePoint(this, position);
    }

    default void moveCurrentLocation(PointType position) {
        MeasureHelper.startMeasureAt(this, position);
    }

    default void refreshMap() {
        MeasureHelper.refreshCurrentLocation(this);
    }

    default void drawMeasurement() {
        MeasureHelper.addMeasureMarkers(this);
        drawPolyline();
    }

    default void clearMeasurement() {
        MeasureHelper.clearAll(this);
    }

    default void updateMeasurement() {
        MeasureHelper.updateArea(this);
    }

    default void showFavoriteLocation() {
        MeasureHelper.enableFollowMode(this);
    }

    default void showNonFavoriteLocation() {
        MeasureHelper.disableFollowMode(this);
    }

    @Override
    default void showLocation(Place location) {
        MeasureHelper.applyLocationWithAccuracy(this, location);
    }

    @Override
    default void setMarkers(ArrayList<GeoPoint> points) {
        MeasureHelper.restorePoints(this, points);
    }

    @Override
    default void moveTo(Place place) {
        moveTo(toPoint(place));
    }

    @Override
    default float getZoom() {
        return getZoomLevel();
    }

    @Override
    default void addMarker(Place place) {
        addFavoriteMarker(place);
    }

    @Override
    default void enableLocation() {
        enableMyLocation();
    }

    @Override
    default void disableLocation() {
        disableMyLocation();
    }

    @Override
    default void zoomIn() {
        zoomTo(toPoint(getMap().getCurrentLocation()), getZoomLevel() + 1);
    }

    @Override
    default void zoomOut() {
        zoomTo(toPoint(getMap().getCurrentLocation()), getZoomLevel() - 1);
    }

    @Override
    default void setZoom(int zoom) {
        zoomTo(toPoint(getMap().getCurrentLocation()), zoom);
    }

    /**
     * Default implementations of the view operations.
     */
    final class MeasureHelper {

        /**
         * Describes the provided point using coordinate formatting.
         *
         * @param <PointType> point type.
         * @param measureView view instance.
         * @param point point to describe.
         * @param alias optional label.
         * @return formatted description.
         */
        public static <PointType extends Parcelable> String describePoint(MeasureView<PointType> measureView, PointType point, String alias) {
            Intrinsics.checkParameterIsNotNull(point, "point");
            Intrinsics.checkParameterIsNotNull(alias, "alias");
            CoordinateFormat format = CoordinateFormat.fromCode(
                    measureView.getMap().getIntPreference("decimal_coordinates", 0)
            );
            String text = AppUtils.formatLatitude(measureView.getLatitude(point), format)
                    + ", "
                    + AppUtils.formatLongitude(measureView.getLongitude(point), format);
            // An empty alias yields only the coordinates; otherwise the result is "alias: lat,
            // lon".
            String result = alias.length() == 0
                    ? text
                    : alias + ": " + text;
            return result;
        }

        /**
         * Converts the current progress value to a percentage of the max value.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         * @return progress percent, from 0 to 100.
         */
        public static <PointType extends Parcelable> float progressPercent(MeasureView<PointType> measureView) {
            float value = measureView.getZoomLevel();
            float maxValue = measureView.getMaxZoom();
            // maxValue is not checked; if it is zero the float division gives infinity or NaN
            // instead of throwing. For example, 25 out of a maximum of 50 gives 50.
            float result = value * 100.0f / maxValue;
            return result;
        }

        /**
         * Converts the stored map zoom back into the view progress value.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         * @return current progress value or the default zoom when zoom is unset.
         */
        public static <PointType extends Parcelable> float valueFromPercent(MeasureView<PointType> measureView) {
            float zoom = measureView.getMap().getSavedZoom();
            // A saved zoom of zero or less means no value is stored, so the default zoom is used
            // instead.
            float result = zoom > 0 ? zoom * measureView.getMaxZoom() / 100.0f : measureView.getDefaultZoom();
            return result;
        }

        /**
         * Copies the current points into the backup list and clears them.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         * @param backup mutable backup list filled from current points.
         */
        public static <PointType extends Parcelable> void backupPoints(MeasureView<PointType> measureView, ArrayList<GeoPoint> backup) {
            Intrinsics.checkParameterIsNotNull(backup, "measurePointArrayBackup");
            for (PointType position : measureView.getPoints()) {
                backup.add(new GeoPoint(measureView.getLatitude(position), measureView.getLongitude(position)));
            }
            // The points are cleared only after all of them have been copied. Repeated calls
            // append to the backup list without clearing it first.
            measureView.getPoints().clear();
        }

        /**
         * Restores backed up points into the current point sequence.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         * @param backup backup list of points.
         */
        public static <PointType extends Parcelable> void restorePoints(MeasureView<PointType> measureView, ArrayList<GeoPoint> backup) {
            Intrinsics.checkParameterIsNotNull(backup, "measurePointArrayBackup");
            for (GeoPoint point : backup) {
                measureView.getPoints().add(measureView.createPoint(point.latitude, point.longitude));
            }
            // The backup is emptied so that restoring twice does not duplicate the points.
            backup.clear();
        }

        /**
         * Applies the current configured map location to the view.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void refreshCurrentLocation(MeasureView<PointType> measureView) {
            Place currentLocation = measureView.getMap().getCurrentLocation();
            Intrinsics.checkExpressionValueIsNotNull(currentLocation, "currentLocation");
            PointType point = measureView.toPoint(currentLocation);
            String title = currentLocation.getAlias();
            Intrinsics.checkExpressionValueIsNotNull(title, "currentLocation.alias");
            measureView.setTitle(point, describePoint(measureView, point, title));
            applyFollowState(measureView, currentLocation);
            if (AppPreferences.isShowFavoritesOnMap()) {
                measureView.clearFavoriteMarkers();
                loadFavoriteLocations(measureView);
            }
            if (AppPreferences.isAlwaysShowCurrentLocationOnMap()) {
                measureView.enableMyLocation();
            }
            // Backed-up points are handed to the view before the point list is checked, so
            // restored points take part in the measuring branch below.
            if (!measureView.getMap().measurePointArrayBackup.isEmpty()) {
                ArrayList<GeoPoint> backup = measureView.getMap().measurePointArrayBackup;
                Intrinsics.checkExpressionValueIsNotNull(backup, "mapActivity.measurePointArrayBackup");
                restorePoints(measureView, backup);
            }
            if (measureView.getPoints().size() > 0) {
                if (measureView.getMap().isMeasuring()) {
                    addMeasureMarkers(measureView);
                    measureView.drawPolyline();
                    if (measureView.getMap().isAreaMode()) {
                        measureView.drawPolygon();
                    }
                    // When measuring, the camera moves to the point chosen from the measure points
                    // instead of the current location. When not measuring, the stale points are
                    // dropped and the location is used.
                    point = CollectionsKt.last(measureView.getPoints());
                } else {
                    measureView.getPoints().clear();
                }
            }
            // point is still the current-location point whenever the list was empty or measuring
            // was off.
            measureView.zoomTo(point, valueFromPercent(measureView));
        }

        /**
         * Handles a point tap according to the active map mode.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         * @param point tapped point.
         */
        public static <PointType extends Parcelable> void handlePointTap(MeasureView<PointType> measureView, PointType point) {
            Intrinsics.checkParameterIsNotNull(point, "point");
            if (measureView.getMap().isDistanceMode()) {
                addSegment(measureView, point);
            } else if (measureView.getMap().isAreaMode()) {
                addAreaSegment(measureView, point);
            } else {
                measureView.moveCurrentLocation(point);
            }
            measureView.hideInfoWindow();
        }

        /**
         * Replaces the current map content with one point.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         * @param point point to show.
         */
        public static <PointType extends Parcelable> void replacePoint(MeasureView<PointType> measureView, PointType point) {
            Intrinsics.checkParameterIsNotNull(point, "point");
            measureView.clearMarkers();
            measureView.moveCurrentLocation(point);
            measureView.hideInfoWindow();
        }

        /**
         * Applies a changed location to the view.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         * @param currentLocation changed location.
         */
        public static <PointType extends Parcelable> void applyLocation(MeasureView<PointType> measureView, Place currentLocation) {
            Intrinsics.checkParameterIsNotNull(currentLocation, "currentLocation");
            PointType point = measureView.toPoint(currentLocation);
            String title = currentLocation.getAlias();
            Intrinsics.checkExpressionValueIsNotNull(title, "currentLocation.alias");
            measureView.setTitle(point, describePoint(measureView, point, title));
            syncFollowState(measureView, currentLocation);
            measureView.zoomTo(point, measureView.getZoomLevel());
        }

        /**
         * Applies a location and updates its accuracy marker.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         * @param currentLocation changed location.
         */
        public static <PointType extends Parcelable> void applyLocationWithAccuracy(MeasureView<PointType> measureView, Place currentLocation) {
            Intrinsics.checkParameterIsNotNull(currentLocation, "currentLocation");
            PointType point = measureView.toPoint(currentLocation);
            String title = currentLocation.getAlias();
            Intrinsics.checkExpressionValueIsNotNull(title, "currentLocation.alias");
            measureView.setTitle(point, describePoint(measureView, point, title));
            syncFollowState(measureView, currentLocation);
            measureView.drawCircle(point, currentLocation.getAccuracy());
            measureView.zoomTo(point, measureView.getZoomLevel());
        }

        /**
         * Replaces map content with the given location.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         * @param currentLocation changed location.
         */
        public static <PointType extends Parcelable> void replaceWithLocation(MeasureView<PointType> measureView, Place currentLocation) {
            Intrinsics.checkParameterIsNotNull(currentLocation, "currentLocation");
            measureView.clearMarkers();
            measureView.showLocation(currentLocation);
            measureView.hideInfoWindow();
        }

        /**
         * Refreshes map overlays on activity start.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void refreshOnStart(MeasureView<PointType> measureView) {
            measureView.clearFavoriteMarkers();
            if (AppPreferences.isShowFavoritesOnMap()) {
                loadFavoriteLocations(measureView);
            }
            Place currentLocation = measureView.getMap().getCurrentLocation();
            Intrinsics.checkExpressionValueIsNotNull(currentLocation, "mapActivity.currentLocation");
            syncFollowState(measureView, currentLocation);
        }

        /**
         * Synchronizes the view mode with the configured preference.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void updateFollowMode(MeasureView<PointType> measureView) {
            boolean shouldFollow = AppPreferences.isAlwaysShowCurrentLocationOnMap();
            if (shouldFollow != measureView.isMyLocationEnabled()) {
                if (shouldFollow) {
                    measureView.enableMyLocation();
                } else {
                    measureView.disableMyLocation();
                }
            }
        }

        /**
         * Recalculates and displays total length.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void updateTotalLength(MeasureView<PointType> measureView) {
            // A single point has no length, so the stored totals and the zoom stay unchanged.
            if (measureView.getPoints().size() <= 1) {
                return;
            }
            MapActivity.distance = computeTotalLength(measureView, measureView.getPoints());
            MapActivity.area = 0.0f;
            measureView.centerOnCurrentLocation();
        }

        /**
         * Recalculates and displays polygon area.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void updateArea(MeasureView<PointType> measureView) {
            if (measureView.getPoints().isEmpty()) {
                return;
            }
            // Distance and area are mutually exclusive totals, so each update zeroes the other
            // one.
            MapActivity.distance = 0.0f;
            MapActivity.area = computeArea(measureView, measureView.getPoints());
            measureView.drawPolygon();
        }

        /**
         * Clears lines and notifies that points were cleared.
         *
         * @param <PointType> point type used by the host map view.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void resetMeasurement(MeasureView<PointType> measureView) {
            // If there are no points, neither the lines nor the cleared notification is touched.
            if (measureView.getPoints().isEmpty()) {
                return;
            }
            measureView.clearPolyline();
            measureView.clearPolygon();
        }

        /**
         * Unlike syncFollowState, this always calls enable or disable, even when the view is
         * already in the requested state.
         */
        private static <PointType extends Parcelable> void applyFollowState(MeasureView<PointType> mapView, Place location) {
            if (location.isFavorite()) {
                mapView.showFavoriteLocation();
            } else {
                mapView.showNonFavoriteLocation();
            }
        }

        private static <PointType extends Parcelable> void syncFollowState(MeasureView<PointType> view, Place location) {
            // This toggles only when the current state differs from the favorite flag, so the view
            // follows exactly when the location is a favorite and redundant enable or disable
            // calls are skipped.
            if (view.isFollowing() != location.isFavorite()) {
                if (view.isFollowing()) {
                    view.showNonFavoriteLocation();
                } else {
                    view.showFavoriteLocation();
                }
            }
        }

        private static <PointType extends Parcelable> void addSegment(MeasureView<PointType> measureView, PointType position) {
            addPoint(measureView, position);
            int markerCount = measureView.getPoints().size();
            // The first point only starts the path. Each later point adds the distance from the
            // point before it, so the running total accumulates one segment at a time.
            if (markerCount > 1) {
                PointType from = measureView.getPoints().get(markerCount - 2);
                Intrinsics.checkExpressionValueIsNotNull(from, "measurePointArray[measureMarkersSize - 2]");
                float segment = distanceBetweenPoints(measureView, position, from);
                measureView.getMap().addDistance(segment);
                measureView.drawPolyline();
            }
        }

        private static <PointType extends Parcelable> void addAreaSegment(MeasureView<PointType> measureView, PointType position) {
            addPoint(measureView, position);
            int markerCount = measureView.getPoints().size();
            if (markerCount > 1) {
                // An area needs three vertices. With two points only the markers are refreshed and
                // the stored area keeps its previous value.
                if (markerCount > 2) {
                    float area = computeArea(measureView, measureView.getPoints());
                    measureView.getMap().setArea(area);
                    measureView.drawPolygon();
                }
                measureView.drawPolyline();
            }
        }

        /**
         * Titles the point, makes it the current location and stops following.
         *
         * @param <PointType> point type.
         * @param measureView view instance.
         * @param point tapped point.
         */
        public static <PointType extends Parcelable> void startMeasureAt(
                MeasureView<PointType> measureView, PointType point) {
            Intrinsics.checkParameterIsNotNull(point, "point");
            measureView.setTitle(point, describePoint(measureView, point, ""));
            Place place = measureView.toPlace(point);
            measureView.getMap().setCurrentLocation(place);
            if (measureView.isFollowing()) {
                measureView.showNonFavoriteLocation();
            }
        }

        /**
         * Appends a point, shows its title and the title dialog.
         *
         * @param <PointType> point type.
         * @param measureView view instance.
         * @param point point to add.
         * @param title title shown as a message.
         */
        public static <PointType extends Parcelable> void addNamedPoint(
                MeasureView<PointType> measureView, PointType point, String title) {
            Intrinsics.checkParameterIsNotNull(point, "point");
            Intrinsics.checkParameterIsNotNull(title, "title");
            addPoint(measureView, point);
            measureView.setTitleText(title);
            measureView.hideInfoWindow();
        }

        /**
         * Shows the formatted current location as message and status.
         *
         * @param <PointType> point type.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void showCurrentLocationTitle(
                MeasureView<PointType> measureView) {
            Place currentLocation = measureView.getMap().getCurrentLocation();
            Intrinsics.checkExpressionValueIsNotNull(currentLocation, "currentLocation");
            PointType point = measureView.toPoint(currentLocation);
            String title = currentLocation.getAlias();
            Intrinsics.checkExpressionValueIsNotNull(title, "currentLocation.alias");
            String describedPoint = describePoint(measureView, point, title);
            measureView.setTitleText(describedPoint);
            measureView.showStatus(describedPoint);
            measureView.hideInfoWindow();
        }

        /**
         * Enables follow mode and, if favorites are shown on the map,
         * adds a marker for the current location.
         *
         * @param <PointType> point type.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void enableFollowMode(
                MeasureView<PointType> measureView) {
            measureView.setFollowing(true);
            if (AppPreferences.isShowFavoritesOnMap()) {
                Place currentLocation = measureView.getMap().getCurrentLocation();
                Intrinsics.checkExpressionValueIsNotNull(currentLocation, "mapActivity.currentLocation");
                measureView.addFavoriteMarker(currentLocation);
            }
        }

        /**
         * Disables follow mode and appends the current location.
         *
         * @param <PointType> point type.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void disableFollowMode(
                MeasureView<PointType> measureView) {
            measureView.setFollowing(false);
            Place currentLocation = measureView.getMap().getCurrentLocation();
            Intrinsics.checkExpressionValueIsNotNull(currentLocation, "mapActivity.currentLocation");
            measureView.removeFavoriteMarker(currentLocation);
        }

        public static <PointType extends Parcelable> void enableLocationUpdates(
                MeasureView<PointType> measureView) {
            measureView.setFollowing(true);
        }

        public static <PointType extends Parcelable> void disableLocationUpdates(
                MeasureView<PointType> measureView) {
            measureView.setFollowing(false);
        }

        /**
         * Loads favorite locations from storage and adds them to the map.
         *
         * @param <PointType> point type.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void loadFavoriteLocations(
                MeasureView<PointType> measureView) {
            for (Place favoriteLocation : HistoryStore.getFavorites(measureView.getMap())) {
                Intrinsics.checkExpressionValueIsNotNull(favoriteLocation, "favoriteLocation");
                measureView.addFavoriteMarker(favoriteLocation);
            }
        }

        /**
         * Adds a point to the sequence and notifies the view.
         *
         * @param <PointType> point type.
         * @param measureView view instance.
         * @param point point to add.
         */
        public static <PointType extends Parcelable> void addPoint(
                MeasureView<PointType> measureView, PointType point) {
            Intrinsics.checkParameterIsNotNull(point, "point");
            measureView.getPoints().add(point);
            measureView.addMeasureMarker(point);
        }

        /**
         * Removes a point from the sequence and refreshes labels.
         *
         * @param <PointType> point type.
         * @param measureView view instance.
         * @param point point to remove.
         */
        public static <PointType extends Parcelable> void removePoint(
                MeasureView<PointType> measureView, PointType point) {
            Intrinsics.checkParameterIsNotNull(point, "point");
            // indexOf relies on the point type's equals. When the point is absent, nothing is
            // changed and no totals are recomputed.
            int index = measureView.getPoints().indexOf(point);
            if (index < 0) {
                return;
            }
            measureView.getPoints().remove(index);
            // The marker index has to match the list index, so the marker is removed using the
            // position the point had before removal.
            measureView.removeMarkerAt(index);
            // Every mode other than distance mode is treated as area mode here, and the static
            // total is recomputed from the remaining points.
            if (measureView.getMap().isDistanceMode()) {
                MapActivity.distance = computeTotalLength(measureView, measureView.getPoints());
                measureView.getMap().showDistance();
            } else {
                MapActivity.area = computeArea(measureView, measureView.getPoints());
                measureView.getMap().showArea();
                measureView.drawPolygon();
            }
            measureView.drawPolyline();
        }

        /**
         * Removes all points and resets labels.
         *
         * @param <PointType> point type.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void clearAll(
                MeasureView<PointType> measureView) {
            // The zoom is only refitted when more than two points were cleared. The check has to
            // come before the list is cleared, because afterwards the size is zero.
            boolean hadMultiplePoints = measureView.getPoints().size() > 2;
            measureView.getPoints().clear();
            measureView.clearMarkers();
            measureView.clearPolyline();
            measureView.clearPolygon();
            if (hadMultiplePoints) {
                measureView.centerOnCurrentLocation();
            }
        }

        /**
         * Notifies the view about every point in the sequence.
         *
         * @param <PointType> point type.
         * @param measureView view instance.
         */
        public static <PointType extends Parcelable> void addMeasureMarkers(
                MeasureView<PointType> measureView) {
            for (PointType point : measureView.getPoints()) {
                measureView.addMeasureMarker(point);
            }
        }

        /**
         * Calculates the total path length for a point list using adjacent point distances.
         *
         * @param <PointType> point type used by the active map view.
         * @param measureView view instance.
         * @param points ordered path points.
         * @return total path length in meters.
         */
        public static <PointType extends Parcelable> float computeTotalLength(
                MeasureView<PointType> measureView, ArrayList<PointType> points) {
            Intrinsics.checkParameterIsNotNull(points, "points");
            int pointCount = points.size();
            // With zero or one point there is no segment to measure, so the length is 0.
            if (pointCount < 2) {
                return 0.0f;
            }
            float totalLength = 0.0f;
            PointType previous = points.get(0);
            for (int index = 1; index < pointCount; index++) {
                PointType current = points.get(index);
                totalLength += distanceBetweenPoints(measureView, current, previous);
                // Every point except the first is both the end of one segment and the start of the
                // next. For example, points A, B, C give d(B,A) + d(C,B).
                previous = points.get(index);
            }
            return totalLength;
        }

        /**
         * Calculates the distance between two points in meters.
         *
         * @param <PointType> point type used by the active map view.
         * @param measureView view instance.
         * @param firstPos first point.
         * @param secondPos second point.
         * @return distance in meters.
         */
        public static <PointType extends Parcelable> float distanceBetweenPoints(
                MeasureView<PointType> measureView, PointType firstPos, PointType secondPos) {
            Intrinsics.checkParameterIsNotNull(firstPos, "firstPos");
            Intrinsics.checkParameterIsNotNull(secondPos, "secondPos");
            // Location.distanceBetween writes the distance in meters into results[0]. Further
            // slots would hold bearings, but a single slot is enough here.
            float[] results = new float[1];
            Location.distanceBetween(
                    measureView.getLatitude(firstPos),
                    measureView.getLongitude(firstPos),
                    measureView.getLatitude(secondPos),
                    measureView.getLongitude(secondPos),
                    results
            );
            return results[0];
        }

        /**
         * Calculates polygon area on the spherical Earth model in square meters.
         *
         * @param <PointType> point type used by the active map view.
         * @param measureView view instance.
         * @param points polygon vertices.
         * @return polygon area in square meters, rounded down to two decimals.
         */
        public static <PointType extends Parcelable> float computeArea(
                MeasureView<PointType> measureView, ArrayList<PointType> points) {
            Intrinsics.checkParameterIsNotNull(points, "points");
            // A polygon needs at least three vertices, so empty lists and lists with one or two
            // points report zero area.
            if (points.size() < 3) {
                return 0;
            }

            double area = Math.abs(computeSphericalAreaSum(measureView, points));
            // Going through String.valueOf rounds the decimal text of the double rather than its
            // binary expansion. FLOOR means values are always rounded toward negative infinity;
            // for example 1234.5678 becomes 1234.56. The result is never negative here because of
            // the abs above.
            return new BigDecimal(String.valueOf(area))
                    .setScale(2, RoundingMode.FLOOR)
                    .floatValue();
        }

        private static <PointType extends Parcelable> double computeSphericalAreaSum(
                MeasureView<PointType> measureView, ArrayList<PointType> points) {
            double total = 0;
            // Starting from the last vertex closes the ring, so the edge from the last vertex back
            // to the first is counted without repeating the first point at the end of the list.
            PointType previous = points.get(points.size() - 1);
            double previousTan = tanHalfColatitude(measureView, previous);
            double previousLongitude = longitudeRadians(measureView, previous);
            // Each vertex's values are written into these holders and then copied into the
            // previous-vertex locals, so every term pairs a vertex with the one before it.
            Ref.DoubleRef currentTan = new Ref.DoubleRef();
            Ref.DoubleRef currentLongitude = new Ref.DoubleRef();
            for (PointType point : points) {
                currentTan.element = tanHalfColatitude(measureView, point);
                currentLongitude.element = longitudeRadians(measureView, point);
                total += areaTerm(measureView, currentTan.element, currentLongitude.element, previousTan, previousLongitude);
                previousTan = currentTan.element;
                previousLongitude = currentLongitude.element;
            }
            // Earth radius in meters, squared
            return total * 6371009.0 * 6371009.0;
        }

        private static <PointType extends Parcelable> double areaTerm(
                MeasureView<PointType> measureView, double currentTan, double currentLongitude,
                double previousTan, double previousLongitude) {
            // This is the signed area between one edge and the pole, computed from the tangents of
            // half the colatitudes. Using atan2 keeps the result correct when the denominator is
            // zero or negative.
            double deltaLongitude = currentLongitude - previousLongitude;
            double tanProduct = currentTan * previousTan;
            double numerator = tanProduct * Math.sin(deltaLongitude);
            double denominator = 1.0 + tanProduct * Math.cos(deltaLongitude);
            return 2.0 * Math.atan2(numerator, denominator);
        }

        private static <PointType extends Parcelable> double tanHalfColatitude(
                MeasureView<PointType> measureView, PointType point) {
            // Colatitude runs from 0 at the north pole to pi at the south pole, so its half-angle
            // tangent runs from 0 to very large values. For example, latitude 0 gives tan(pi/4) =
            // 1.
            double colatitude = (Math.PI / 2.0) - Math.toRadians(
                    measureView.getLatitude(point));
            return Math.tan(colatitude / 2.0);
        }

        private static <PointType extends Parcelable> double longitudeRadians(
                MeasureView<PointType> measureView, PointType point) {
            return Math.toRadians(measureView.getLongitude(point));
        }
    }
}
