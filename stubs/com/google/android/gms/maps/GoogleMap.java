// Stand-in for Google Maps (the real library needs Google Play services, which no device or
// machine here has). It draws nothing: it keeps the map's markers, polylines, polygons, circles,
// camera (target + zoom, within zoom levels 2..21), map type, my-location flag, UI settings and
// listeners. Camera updates apply at once. The loaded callback is run once, posted on the main
// looper. A tap on the fragment's view reaches the map-click listener at the point under it, by a
// plain linear projection: the view centre is the camera target and one pixel is
// 360 / (256 * 2^zoom) degrees.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
  private static final float MIN_ZOOM = 2.0F;
  private static final float MAX_ZOOM = 21.0F;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final List<Marker> markers = new ArrayList<>();
  private final List<Polyline> polylines = new ArrayList<>();
  private final List<Polygon> polygons = new ArrayList<>();
  private final List<Circle> circles = new ArrayList<>();
  private final UiSettings uiSettings = new UiSettings();
  private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0.0, 0.0), MIN_ZOOM);
  private int mapType = 1; // MAP_TYPE_NORMAL
  private boolean myLocationEnabled;
  private OnMapClickListener onMapClickListener;
  private OnMarkerClickListener onMarkerClickListener;
  private OnMarkerDragListener onMarkerDragListener;
  private OnInfoWindowClickListener onInfoWindowClickListener;
  private OnMapLoadedCallback onMapLoadedCallback;

  GoogleMap() {}

  public final CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  public final float getMaxZoomLevel() {
    return MAX_ZOOM;
  }

  public final float getMinZoomLevel() {
    return MIN_ZOOM;
  }

  public final void moveCamera(CameraUpdate update) {
    LatLng target = update.target != null ? update.target : cameraPosition.target;
    float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
    cameraPosition = CameraPosition.fromLatLngZoom(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
  }

  /** Moves the camera at once; the callback, if any, is told it finished (posted). */
  public final void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
    moveCamera(update);
    if (callback != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          callback.onFinish();
        }
      });
    }
  }

  public final Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options, markers);
    markers.add(marker);
    return marker;
  }

  public final Polyline addPolyline(PolylineOptions options) {
    Polyline polyline = new Polyline(options);
    polylines.add(polyline);
    return polyline;
  }

  public final Polygon addPolygon(PolygonOptions options) {
    Polygon polygon = new Polygon(options);
    polygons.add(polygon);
    return polygon;
  }

  public final Circle addCircle(CircleOptions options) {
    Circle circle = new Circle(options, circles);
    circles.add(circle);
    return circle;
  }

  public final void setMapType(int type) {
    mapType = type;
  }

  public final boolean isMyLocationEnabled() {
    return myLocationEnabled;
  }

  public final void setMyLocationEnabled(boolean enabled) {
    myLocationEnabled = enabled;
  }

  public final UiSettings getUiSettings() {
    return uiSettings;
  }

  public final void setOnMapClickListener(OnMapClickListener listener) {
    onMapClickListener = listener;
  }

  public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
    onMarkerClickListener = listener;
  }

  public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
    onMarkerDragListener = listener;
  }

  public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    onInfoWindowClickListener = listener;
  }

  /** The callback is run once, posted on the main looper, unless replaced before then. */
  public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
    onMapLoadedCallback = callback;
    if (callback == null) {
      return;
    }
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (onMapLoadedCallback == callback) {
          onMapLoadedCallback = null;
          callback.onMapLoaded();
        }
      }
    });
  }

  /** Called by SupportMapFragment for a tap at (x, y) on its view of the given size. */
  void onTap(float x, float y, int width, int height) {
    if (onMapClickListener == null) {
      return;
    }
    double degreesPerPixel = 360.0 / (256.0 * Math.pow(2.0, cameraPosition.zoom));
    LatLng target = cameraPosition.target;
    onMapClickListener.onMapClick(new LatLng(
        target.latitude - (y - height / 2.0) * degreesPerPixel,
        target.longitude + (x - width / 2.0) * degreesPerPixel));
  }

  public interface OnMapClickListener {
    void onMapClick(LatLng point);
  }

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  public interface OnMarkerDragListener {
    void onMarkerDragStart(Marker marker);

    void onMarkerDrag(Marker marker);

    void onMarkerDragEnd(Marker marker);
  }

  public interface OnInfoWindowClickListener {
    void onInfoWindowClick(Marker marker);
  }

  public interface OnMapLoadedCallback {
    void onMapLoaded();
  }

  public interface CancelableCallback {
    void onFinish();

    void onCancel();
  }
}
