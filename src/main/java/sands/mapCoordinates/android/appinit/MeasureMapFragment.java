/*
 * Hosts a Google map inside a MapActivity and draws what the shared measuring logic asks for: a
 * draggable current-location pin, titled favorite pins, untitled measure markers, and one
 * polyline, polygon and circle built from the measure point list. Setup runs in a fixed chain.
 * onActivityCreated stores the activity and requests the map, onMapReady stores the GoogleMap and
 * initMap builds icons, overlays and listeners, and the loaded callback finally sets mapLoaded.
 * Taps and marker clicks flow from the listeners into measure-point calls, which come back here as
 * marker and shape redraws. Most accessors throw an uninitialized-property exception when used
 * before their field is set.
 */
package sands.mapCoordinates.android.appinit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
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
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import sands.mapCoordinates.android.core.MeasureView;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.core.map.MapActivity;
import sands.mapCoordinates.android.paidPro.R;

/**
 * Map fragment that draws the current-location pin, favorite pins, measure markers, a polyline, a
 * polygon and a circle, and leaves the measuring rules to MeasureView.MeasureHelper. Every
 * Parcelable overload casts to LatLng, so callers must pass LatLng instances or get a
 * ClassCastException.
 */
public final class MeasureMapFragment
  extends SupportMapFragment
  implements OnMapReadyCallback, MeasureView
{
  public static final MeasureMapFragment.Companion Companion = new MeasureMapFragment.Companion(null);
  /**
   * One static list shared by every instance. initDefaults hands this same object to each fragment
   * as its point list, so changes made through getMeasurePointArray are seen by any other fragment
   * using it, until setMeasurePointArray swaps in another list.
   */
  private static final ArrayList<LatLng> defaultMeasurePoints = new ArrayList<>();
  /**
   * Set in onActivityCreated from the host activity; getMapActivity throws while it is still null.
   */
  public MapActivity mapActivity;
  /**
   * Starts as defaultMeasurePoints once the map is ready. Any read through getMeasurePointArray
   * before onMapReady throws.
   */
  public ArrayList<LatLng> measurePointArray;
  /**
   * Plain flag with no logic here; setFollowing and isFollowing only write and read it.
   */
  private boolean following;
  /**
   * Taken from the map's maximum zoom level in initDefaults; zero until then.
   */
  private float maxZoom;
  /**
   * Derived once from maxZoom. For example, a zoom of 2.0 gives a default zoom of 1.6.
   */
  private float defaultZoom;
  /**
   * True from drawCircle until clearCircle, which uses it to decide whether there is a circle to
   * remove.
   */
  private boolean circleShown;
  /**
   * Assigned only in onMapReady. Every accessor below throws if it is used earlier, except
   * setMapType, which checks for null first.
   */
  private GoogleMap mapView;
  /**
   * Red, yellow and azure default pins plus a circle drawable, all created in initPinIcons; each
   * stays null until onMapReady.
   */
  private BitmapDescriptor currentLocationPinIcon;
  private BitmapDescriptor favoriteLocationPinIcon;
  private BitmapDescriptor currentFavoriteLocationPinIcon;
  private BitmapDescriptor distanceMeasurePinIcon;
  /**
   * Created at defaultPosition in initOverlays and the only marker built as draggable, so the drag
   * listener only ever reports this pin.
   */
  private Marker currentLocationMarker;
  /**
   * Kept in the order markers were added; removeMarkerAt removes by position in this list.
   */
  private List<Marker> measureMarkersArray;
  /**
   * Order of addition matters here, because showStatus retitles the last entry.
   */
  private List<Marker> favoriteMarkersArray;
  /**
   * Created once in initOverlays with defaultPosition as its only point, then reshaped through
   * setPoints and never replaced; the same holds for polygon.
   */
  private Polyline polyline;
  private Polygon polygon;
  /**
   * Holds only the most recently drawn circle.
   */
  private Circle circle;
  // becomes true once the map has finished loading
  private boolean mapLoaded;
  private HashMap viewCache;
  /**
   * Placeholder coordinates for the initial current-location pin, and the single point that the
   * polyline and polygon fall back to when cleared or empty.
   */
  private final LatLng defaultPosition = new LatLng(45.0, 25.0);

  /**
   * Static accessor pair used by the anonymous listeners to read and write the private mapLoaded
   * flag.
   */
  public static final void setMapLoaded(MeasureMapFragment fragment, boolean value)
  {
    fragment.mapLoaded = value;
  }

  public static final boolean isMapLoaded(MeasureMapFragment fragment)
  {
    return fragment.mapLoaded;
  }

  @Override
  public double getLatitude(Parcelable parcelable)
  {
    return getLatitude((LatLng) parcelable);
  }

  /**
   * No cast is needed here because LatLng is itself a Parcelable, which is how new points are
   * handed back to MeasureView.
   */
  @Override
  public Parcelable createPoint(double latitude, double longitude)
  {
    return toLatLng(latitude, longitude);
  }

  @Override
  public void drawCircle(Parcelable parcelable, double radius)
  {
    drawCircle((LatLng) parcelable, radius);
  }

  @Override
  public void zoomTo(Parcelable parcelable, float zoom)
  {
    zoomTo((LatLng) parcelable, zoom);
  }

  @Override
  public double getLongitude(Parcelable parcelable)
  {
    return getLongitude((LatLng) parcelable);
  }

  @Override
  public void moveTo(Parcelable parcelable)
  {
    moveTo((LatLng) parcelable);
  }

  @Override
  public Parcelable toPoint(Place place)
  {
    return toLatLng(place);
  }

  @Override
  public Place toPlace(Parcelable parcelable)
  {
    return getGeoLocation((LatLng) parcelable);
  }

  @Override
  public void setCurrentLocationMarkerPosition(Parcelable parcelable)
  {
    setCurrentLocationPosition((LatLng) parcelable);
  }

  @Override
  public void addMeasureMarker(Parcelable parcelable)
  {
    addMeasureMarker((LatLng) parcelable);
  }

  /**
   * Throws UninitializedPropertyAccessException if called before onActivityCreated has stored the
   * host activity.
   */
  public MapActivity getMapActivity()
  {
    MapActivity activity = mapActivity;
    if (activity == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapActivity");
    }
    return activity;
  }

  @Override
  public MapActivity getMap()
  {
    return getMapActivity();
  }

  /**
   * Returns the live list, not a copy, so edits made through MeasureView act directly on the
   * points that drawPolyline and drawPolygon draw.
   */
  @Override
  public ArrayList getPoints()
  {
    return getMeasurePointArray();
  }

  public void setMapActivity(MapActivity activity)
  {
    Intrinsics.checkParameterIsNotNull(activity, "<set-?>");
    mapActivity = activity;
  }

  public void setMeasurePointArray(ArrayList<LatLng> measurePointArray)
  {
    Intrinsics.checkParameterIsNotNull(measurePointArray, "<set-?>");
    this.measurePointArray = measurePointArray;
  }

  public ArrayList<LatLng> getMeasurePointArray()
  {
    ArrayList<LatLng> points = this.measurePointArray;
    if (points == null) {
      Intrinsics.throwUninitializedPropertyAccessException("measurePointArray");
    }
    return points;
  }

  @Override
  public void setFollowing(boolean value)
  {
    following = value;
  }

  @Override
  public boolean isFollowing()
  {
    return following;
  }

  public void setMaxZoom(float maxZoom)
  {
    this.maxZoom = maxZoom;
  }

  @Override
  public float getMaxZoom()
  {
    return maxZoom;
  }

  public void setDefaultZoom(float value)
  {
    defaultZoom = value;
  }

  @Override
  public float getDefaultZoom()
  {
    return defaultZoom;
  }

  public boolean isCircleShown()
  {
    return circleShown;
  }

  public void setCircleShown(boolean circleShown)
  {
    this.circleShown = circleShown;
  }

  /**
   * The host must be a MapActivity, or this throws IllegalStateException. The activity is stored
   * before getMapAsync because onMapReady already calls getMapActivity through restoreSavedMode
   * and setMapType.
   */
  @Override
  public void onActivityCreated(Bundle bundle)
  {
    super.onActivityCreated(bundle);
    Activity activity = getActivity();
    if (!(activity instanceof MapActivity)) {
      throw new IllegalStateException(getClass().getSimpleName()
          + " must be attached to AMapActivity");
    }
    setMapActivity((MapActivity) activity);
    getMapAsync(this);
  }

  /**
   * mapView must be assigned before initMap, since every init step reads it through the throwing
   * null check.
   */
  @Override
  public void onMapReady(GoogleMap googleMap)
  {
    Intrinsics.checkParameterIsNotNull(googleMap, "googleMap");
    mapView = googleMap;
    initMap();
  }

  /**
   * The order matters. initDefaults must create the marker lists and point list before
   * initListeners lets clicks reach them, and initOverlays needs mapView and defaultPosition.
   * mapLoaded turns true only inside the loaded callback, so clicks and location updates that
   * arrive before the map has loaded are ignored.
   */
  private final void initMap()
  {
    initUiSettings();
    initDefaults();
    initPinIcons();
    initOverlays();
    disableZoomControls();
    initListeners();
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    // Registered after all other setup. Until this callback fires, the listeners ignore taps and
    // getZoomLevel reports zero.
    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
    {
      @Override
      public final void onMapLoaded()
      {
        // onMapLoaded runs while mapLoaded is still false, so location calls made from inside it
        // are skipped by the mapLoaded guards.
        MeasureMapFragment.this.refreshMap();
        MeasureMapFragment.setMapLoaded(MeasureMapFragment.this, true);
      }
    });
  }

  /**
   * restoreSavedMode runs first and may call setMapType. mapView is already set at this point,
   * so the saved type is applied.
   */
  private final void initUiSettings()
  {
    restoreSavedMode();
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    UiSettings uiSettings = map.getUiSettings();
    Intrinsics.checkExpressionValueIsNotNull(uiSettings, "mapView.uiSettings");
    // Turns the compass on and the map toolbar off, so a marker tap does not offer the toolbar's
    // directions and open-map buttons.
    uiSettings.setCompassEnabled(true);
    uiSettings.setMapToolbarEnabled(false);
  }

  /**
   * Reading the zoom from the map here makes defaultZoom depend on the map's initial zoom, not on
   * a constant.
   */
  private final void initDefaults()
  {
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    setMaxZoom(map.getMaxZoomLevel());
    // For example, a maximum zoom level of 21.0 gives a default zoom of 16.8.
    setDefaultZoom(getMaxZoom() * 0.8F);
    // Assigns the shared static list itself, not a copy, each time the map becomes ready.
    setMeasurePointArray(defaultMeasurePoints);
    // Each map gets fresh marker lists, unlike the point list.
    measureMarkersArray = new ArrayList<>();
    favoriteMarkersArray = new ArrayList<>();
  }

  private final void initPinIcons()
  {
    // The hue arguments are degrees matching the BitmapDescriptorFactory HUE_RED, HUE_YELLOW and
    // HUE_AZURE constants named in the checks.
    BitmapDescriptor redIcon = BitmapDescriptorFactory.defaultMarker(0.0F);
    Intrinsics.checkExpressionValueIsNotNull(redIcon, "BitmapDescriptorFactory.\u2026escriptorFactory.HUE_RED)");
    currentLocationPinIcon = redIcon;
    BitmapDescriptor yellowIcon = BitmapDescriptorFactory.defaultMarker(60.0F);
    Intrinsics.checkExpressionValueIsNotNull(yellowIcon, "BitmapDescriptorFactory.\u2026riptorFactory.HUE_YELLOW)");
    favoriteLocationPinIcon = yellowIcon;
    BitmapDescriptor azureIcon = BitmapDescriptorFactory.defaultMarker(210.0F);
    Intrinsics.checkExpressionValueIsNotNull(azureIcon, "BitmapDescriptorFactory.\u2026criptorFactory.HUE_AZURE)");
    currentFavoriteLocationPinIcon = azureIcon;
    BitmapDescriptor circleIcon = BitmapDescriptorFactory.fromResource(R.drawable.circle);
    Intrinsics.checkExpressionValueIsNotNull(circleIcon, "BitmapDescriptorFactory.\u2026source(R.drawable.circle)");
    distanceMeasurePinIcon = circleIcon;
  }

  private final void initOverlays()
  {
    // The pin starts at defaultPosition, fully opaque and draggable, before any real location is
    // known.
    MarkerOptions locationMarker = new MarkerOptions().position(defaultPosition).draggable(true).alpha(1.0F);
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    Marker marker = map.addMarker(locationMarker);
    Intrinsics.checkExpressionValueIsNotNull(marker, "mapView.addMarker(locationMarker)");
    currentLocationMarker = marker;
    // Seeded with one point so that the Polyline object exists from the start. A single point
    // draws no visible segment.
    PolylineOptions polylineOption = new PolylineOptions().width(5.0F).color(Color.rgb(51, 181, 229)).add(defaultPosition);
    Polyline line = map.addPolyline(polylineOption);
    Intrinsics.checkExpressionValueIsNotNull(line, "mapView.addPolyline(polylineOption)");
    polyline = line;
    // Fill and stroke share the polyline's blue at alpha 75 of 255, and a stroke width of 0 leaves
    // only the fill visible.
    PolygonOptions polygonOptions = new PolygonOptions().fillColor(Color.argb(75, 51, 181, 229)).strokeColor(Color.argb(75, 51, 181, 229)).strokeWidth(0.0F).add(defaultPosition);
    Polygon area = map.addPolygon(polygonOptions);
    Intrinsics.checkExpressionValueIsNotNull(area, "mapView.addPolygon(polygonOptions)");
    polygon = area;
  }

  /**
   * Listeners check mapLoaded so that input before the map has loaded is dropped.
   */
  private final void initListeners()
  {
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
    {
      @Override
      public final void onMapClick(LatLng latLng)
      {
        // Taps before the map has loaded are dropped. After that, every map tap goes to
        // addMeasurePoint, with no isMeasuring check here, unlike the marker listener.
        if (MeasureMapFragment.isMapLoaded(MeasureMapFragment.this))
        {
          MeasureMapFragment fragment = MeasureMapFragment.this;
          Intrinsics.checkExpressionValueIsNotNull(latLng, "latLng");
          fragment.addMeasurePoint(latLng);
        }
      }
    });
    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
    {
      @Override
      public final boolean onMarkerClick(Marker marker)
      {
        boolean loaded = MeasureMapFragment.isMapLoaded(MeasureMapFragment.this);
        // Acts only when the map has loaded and the activity reports measuring mode. Otherwise,
        // returning false lets the map run its default marker handling.
        if (loaded && MeasureMapFragment.this.getMapActivity().isMeasuring())
        {
          Intrinsics.checkExpressionValueIsNotNull(marker, "marker");
          CharSequence title = marker.getTitle();
          // measure markers carry no title, favorite markers do
          if (title == null || title.length() == 0)
          {
            MeasureMapFragment fragment = MeasureMapFragment.this;
            LatLng position = marker.getPosition();
            Intrinsics.checkExpressionValueIsNotNull(position, "marker.position");
            fragment.removeMeasurePoint(position);
          }
          else
          {
            // A titled marker, whether a favorite or the current-location pin once setTitleText
            // has named it, is not removed. Its position is added as a new measure point, so a
            // measurement can snap to it.
            MeasureMapFragment fragment = MeasureMapFragment.this;
            LatLng position = marker.getPosition();
            Intrinsics.checkExpressionValueIsNotNull(position, "marker.position");
            fragment.addMeasurePoint(position);
          }
          // Returning true consumes the click, so the map neither opens an info window nor moves
          // the camera on its own.
          return true;
        }
        return false;
      }
    });
    // Marker drag callbacks: one reports the dragged position to the activity as a Place, and
    // another passes the final position to moveCurrentLocation.
    map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
    {
      @Override
      public void onMarkerDrag(Marker marker)
      {
        Intrinsics.checkParameterIsNotNull(marker, "marker");
        LatLng position = marker.getPosition();
        MapActivity activity = MeasureMapFragment.this.getMapActivity();
        MeasureMapFragment fragment = MeasureMapFragment.this;
        Intrinsics.checkExpressionValueIsNotNull(position, "position");
        // Runs on every drag step and has no mapLoaded check, so the activity's coordinates track
        // the pin live.
        activity.updateCoordinates(fragment.getGeoLocation(position));
      }

      @Override
      public void onMarkerDragEnd(Marker marker)
      {
        Intrinsics.checkParameterIsNotNull(marker, "marker");
        MeasureMapFragment fragment = MeasureMapFragment.this;
        LatLng position = marker.getPosition();
        Intrinsics.checkExpressionValueIsNotNull(position, "marker.position");
        fragment.moveCurrentLocation(position);
      }

      @Override
      public void onMarkerDragStart(Marker marker)
      {
        // Only the null check runs; nothing happens when a drag starts.
        Intrinsics.checkParameterIsNotNull(marker, "marker");
      }
    });
    // Tapping any marker's info window closes it.
    map.setOnInfoWindowClickListener(InfoWindowClickListener.INSTANCE);
  }

  private final void disableZoomControls()
  {
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    UiSettings uiSettings = map.getUiSettings();
    Intrinsics.checkExpressionValueIsNotNull(uiSettings, "mapView.uiSettings");
    // With the zoom buttons off, the camera changes only through gestures and through moveTo,
    // zoomTo and centerOnCurrentLocation.
    uiSettings.setZoomControlsEnabled(false);
  }

  /**
   * Reads the LatLng fields latitude and longitude directly,
   * matching the LatLng(latitude, longitude) constructor.
   */
  public double getLatitude(LatLng point)
  {
    Intrinsics.checkParameterIsNotNull(point, "point");
    return point.latitude;
  }

  public double getLongitude(LatLng point)
  {
    Intrinsics.checkParameterIsNotNull(point, "point");
    return point.longitude;
  }

  public void moveTo(LatLng point)
  {
    Intrinsics.checkParameterIsNotNull(point, "point");
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    // Animates over 500 ms with no completion callback and keeps the current zoom level.
    map.animateCamera(CameraUpdateFactory.newLatLng(point), 500, null);
  }

  public void zoomTo(LatLng point, float zoom)
  {
    Intrinsics.checkParameterIsNotNull(point, "point");
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    // Uses the same 500 ms animation as moveTo, but also sets the zoom level.
    map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoom), 500, null);
  }

  @Override
  public void centerOnCurrentLocation()
  {
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    Marker marker = currentLocationMarker;
    if (marker == null) {
      Intrinsics.throwUninitializedPropertyAccessException("currentLocationMarker");
    }
    // Recenters on the pin's present position, which may be a spot the user dragged it to.
    map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 500, null);
  }

  /**
   * Wraps the coordinates in a new Place. This is used both for drag reports and for matching
   * favorites in removeFavoriteMarker.
   */
  public Place getGeoLocation(LatLng point)
  {
    Intrinsics.checkParameterIsNotNull(point, "point");
    return new Place(point.latitude, point.longitude);
  }

  public LatLng toLatLng(Place ssLocation)
  {
    Intrinsics.checkParameterIsNotNull(ssLocation, "ssLocation");
    return new LatLng(ssLocation.getLatitude(), ssLocation.getLongitude());
  }

  public LatLng toLatLng(double latitude, double longitude)
  {
    return new LatLng(latitude, longitude);
  }

  @Override
  public float getZoomLevel()
  {
    float zoom;
    // Before the map has loaded, this returns 0.0 instead of reading the camera, so callers must
    // handle a zero zoom.
    if (mapLoaded)
    {
      GoogleMap map = mapView;
      if (map == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mapView");
      }
      zoom = map.getCameraPosition().zoom;
    }
    else
    {
      zoom = 0.0F;
    }
    return zoom;
  }

  @Override
  public float getMinZoom()
  {
    // Unlike getZoomLevel, there is no mapLoaded check. It reads the map as soon as onMapReady has
    // set it and throws before that.
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    return map.getMinZoomLevel();
  }

  /**
   * Location updates before the map has loaded are dropped, not queued: the loaded map shows the
   * activity's current location.
   */
  @Override
  public void showLocation(Place currentLocation)
  {
    if (mapLoaded) {
      MeasureView.super.showLocation(currentLocation);
    }
  }

  public void setCurrentLocationPosition(LatLng point)
  {
    Intrinsics.checkParameterIsNotNull(point, "point");
    Marker marker = currentLocationMarker;
    if (marker == null) {
      Intrinsics.throwUninitializedPropertyAccessException("currentLocationMarker");
    }
    // Moves only the marker; the camera stays where it is.
    marker.setPosition(point);
  }

  @Override
  public void setTitleText(String title)
  {
    Intrinsics.checkParameterIsNotNull(title, "title");
    Marker marker = currentLocationMarker;
    if (marker == null) {
      Intrinsics.throwUninitializedPropertyAccessException("currentLocationMarker");
    }
    marker.setTitle(title);
  }

  /**
   * Shared logic runs first, then the icon switches to azure. showNonFavoriteLocation
   * restores the red icon in the same order.
   */
  @Override
  public void showFavoriteLocation()
  {
    MeasureView.MeasureHelper.enableFollowMode(this);
    Marker marker = currentLocationMarker;
    if (marker == null) {
      Intrinsics.throwUninitializedPropertyAccessException("currentLocationMarker");
    }
    BitmapDescriptor icon = currentFavoriteLocationPinIcon;
    if (icon == null) {
      Intrinsics.throwUninitializedPropertyAccessException("currentFavoriteLocationPinIcon");
    }
    marker.setIcon(icon);
  }

  @Override
  public void showNonFavoriteLocation()
  {
    MeasureView.MeasureHelper.disableFollowMode(this);
    Marker marker = currentLocationMarker;
    if (marker == null) {
      Intrinsics.throwUninitializedPropertyAccessException("currentLocationMarker");
    }
    BitmapDescriptor icon = this.currentLocationPinIcon;
    if (icon == null) {
      Intrinsics.throwUninitializedPropertyAccessException("currentLocationPinIcon");
    }
    marker.setIcon(icon);
  }

  @Override
  public void hideInfoWindow()
  {
    Marker marker = currentLocationMarker;
    if (marker == null) {
      Intrinsics.throwUninitializedPropertyAccessException("currentLocationMarker");
    }
    // Acts only when the pin's window is open. Hiding and showing it again makes the map redraw
    // it, for example with a title just set by setTitleText. A closed window stays closed.
    if (marker.isInfoWindowShown())
    {
      marker.hideInfoWindow();
      marker.showInfoWindow();
    }
  }

  @Override
  public boolean isMyLocationEnabled()
  {
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    return map.isMyLocationEnabled();
  }

  @Override
  public void enableMyLocation()
  {
    // setMyLocationEnabled requires the location permission. Without a granted
    // ACCESS_FINE_LOCATION the layer is left as it was, and no permission is requested here.
    if (ActivityCompat.checkSelfPermission(getMapActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
    {
      GoogleMap map = mapView;
      if (map == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mapView");
      }
      map.setMyLocationEnabled(true);
    }
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    map.isMyLocationEnabled();
  }

  @Override
  public void disableMyLocation()
  {
    // Uses the same permission check as enableMyLocation, so without the grant the layer is not
    // turned off either.
    if (ActivityCompat.checkSelfPermission(getMapActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
    {
      GoogleMap map = mapView;
      if (map == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mapView");
      }
      map.setMyLocationEnabled(false);
    }
  }

  /**
   * The marker title comes from describePoint with the place's alias. A null alias fails the check
   * before any marker is added.
   */
  @Override
  public void addFavoriteMarker(Place ssLocation)
  {
    Intrinsics.checkParameterIsNotNull(ssLocation, "ssLocation");
    LatLng position = new LatLng(ssLocation.getLatitude(), ssLocation.getLongitude());
    String alias = ssLocation.getAlias();
    Intrinsics.checkExpressionValueIsNotNull(alias, "ssLocation.alias");
    String title = MeasureView.MeasureHelper.describePoint(this, position, alias);
    BitmapDescriptor icon = favoriteLocationPinIcon;
    if (icon == null) {
      Intrinsics.throwUninitializedPropertyAccessException("favoriteLocationPinIcon");
    }
    // Favorites get the yellow icon and a title. The marker click listener relies on that title to
    // treat them as snap targets rather than measure markers.
    MarkerOptions options = new MarkerOptions().icon(icon).position(position).title(title);
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    Marker marker = map.addMarker(options);
    List<Marker> markers = this.favoriteMarkersArray;
    if (markers == null) {
      Intrinsics.throwUninitializedPropertyAccessException("favoriteMarkersArray");
    }
    Intrinsics.checkExpressionValueIsNotNull(marker, "marker");
    markers.add(marker);
  }

  @Override
  public void clearFavoriteMarkers()
  {
    List<Marker> markers = this.favoriteMarkersArray;
    if (markers == null) {
      Intrinsics.throwUninitializedPropertyAccessException("favoriteMarkersArray");
    }
    // Each marker is taken off the map before the list is emptied, so the map and the list end up
    // empty together.
    for (Marker marker : markers) {
      marker.remove();
    }
    markers.clear();
  }

  @Override
  public void removeFavoriteMarker(Place ssLocation)
  {
    Intrinsics.checkParameterIsNotNull(ssLocation, "ssLocation");
    List<Marker> markers = this.favoriteMarkersArray;
    if (markers == null) {
      Intrinsics.throwUninitializedPropertyAccessException("favoriteMarkersArray");
    }
    // The loop scans linearly and compares each marker's coordinates, wrapped as a Place, to the
    // argument with equals. Only the first match is removed, and no match leaves the map and list
    // unchanged. The size read up front stays valid because the loop exits right after a removal.
    int size = markers.size();
    int i = 0;
    while (i < size)
    {
      LatLng position = markers.get(i).getPosition();
      Intrinsics.checkExpressionValueIsNotNull(position, "favoriteMarkersArray[i].position");
      if (!Intrinsics.areEqual(getGeoLocation(position), ssLocation))
      {
        i++;
        continue;
      }
      // The marker is removed from the map first, then from the list at the same index.
      markers.get(i).remove();
      markers.remove(i);
      break;
    }
  }

  @Override
  public void onMapSettingsChanged()
  {
    List<Marker> markers = this.favoriteMarkersArray;
    if (markers == null) {
      Intrinsics.throwUninitializedPropertyAccessException("favoriteMarkersArray");
    }
    // Closes the info windows of favorites only; measure markers and the current-location pin are
    // untouched.
    for (Marker marker : markers) {
      marker.hideInfoWindow();
    }
  }

  @Override
  public void showStatus(String title)
  {
    Intrinsics.checkParameterIsNotNull(title, "title");
    List<Marker> markers = this.favoriteMarkersArray;
    if (markers == null) {
      Intrinsics.throwUninitializedPropertyAccessException("favoriteMarkersArray");
    }
    // Retitles the most recently added favorite. With no favorites, the call does nothing.
    if (!markers.isEmpty())
    {
      CollectionsKt.last(markers).setTitle(title);
    }
  }

  /**
   * Measure markers are created without a title, so the click listener routes them to
   * removeMeasurePoint. The anchor 0.5, 0.5 centers the icon on the point.
   */
  public void addMeasureMarker(LatLng point)
  {
    Intrinsics.checkParameterIsNotNull(point, "point");
    BitmapDescriptor icon = distanceMeasurePinIcon;
    if (icon == null) {
      Intrinsics.throwUninitializedPropertyAccessException("distanceMeasurePinIcon");
    }
    MarkerOptions options = new MarkerOptions().icon(icon).position(point).anchor(0.5F, 0.5F);
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    Marker marker = map.addMarker(options);
    List<Marker> markers = this.measureMarkersArray;
    if (markers == null) {
      Intrinsics.throwUninitializedPropertyAccessException("measureMarkersArray");
    }
    Intrinsics.checkExpressionValueIsNotNull(marker, "marker");
    markers.add(marker);
  }

  @Override
  public void clearMarkers()
  {
    List<Marker> markers = this.measureMarkersArray;
    if (markers == null) {
      Intrinsics.throwUninitializedPropertyAccessException("measureMarkersArray");
    }
    // Uses the same remove-then-clear pattern as clearFavoriteMarkers, for measure markers only.
    for (Marker marker : markers) {
      marker.remove();
    }
    markers.clear();
  }

  @Override
  public void removeMarkerAt(int index)
  {
    List<Marker> markers = this.measureMarkersArray;
    if (markers == null) {
      Intrinsics.throwUninitializedPropertyAccessException("measureMarkersArray");
    }
    // An index outside the list makes get throw before anything is removed. Otherwise the marker
    // leaves the map and the list together, and later indexes shift down by one.
    markers.get(index).remove();
    markers.remove(index);
  }

  /**
   * Passes the live point list itself. With no points, the line is given an empty list, unlike
   * drawPolygon, which substitutes the placeholder.
   */
  @Override
  public void drawPolyline()
  {
    Polyline line = this.polyline;
    if (line == null) {
      Intrinsics.throwUninitializedPropertyAccessException("polyline");
    }
    line.setPoints(getMeasurePointArray());
  }

  @Override
  public void clearPolyline()
  {
    Polyline line = this.polyline;
    if (line == null) {
      Intrinsics.throwUninitializedPropertyAccessException("polyline");
    }
    // Resets the line to the single placeholder point instead of removing it, so drawPolyline can
    // reuse the same object.
    line.setPoints(CollectionsKt.listOf(defaultPosition));
  }

  @Override
  public void drawPolygon()
  {
    // With points, the polygon closes itself from the last point back to the first, so three
    // points fill a triangle. With none, it falls back to the placeholder point.
    if (getMeasurePointArray().size() > 0)
    {
      Polygon area = this.polygon;
      if (area == null) {
        Intrinsics.throwUninitializedPropertyAccessException("polygon");
      }
      area.setPoints(getMeasurePointArray());
    }
    else
    {
      Polygon area = this.polygon;
      if (area == null) {
        Intrinsics.throwUninitializedPropertyAccessException("polygon");
      }
      area.setPoints(CollectionsKt.listOf(defaultPosition));
    }
  }

  @Override
  public void clearPolygon()
  {
    Polygon area = this.polygon;
    if (area == null) {
      Intrinsics.throwUninitializedPropertyAccessException("polygon");
    }
    // Uses the same placeholder reset as clearPolyline.
    area.setPoints(CollectionsKt.listOf(defaultPosition));
  }

  /**
   * Each call adds a new circle and keeps only the newest reference, and circleShown becomes true.
   */
  public void drawCircle(LatLng point, double radius)
  {
    Intrinsics.checkParameterIsNotNull(point, "point");
    GoogleMap map = mapView;
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mapView");
    }
    // The radius is in meters. The fill uses alpha 30 of 255, while the 2-pixel stroke is fully
    // opaque.
    Circle addedCircle = map.addCircle(new CircleOptions().center(point).radius(radius).fillColor(Color.argb(30, 0, 153, 255))
        .strokeColor(Color.argb(255, 0, 153, 255)).strokeWidth(2.0F));
    Intrinsics.checkExpressionValueIsNotNull(addedCircle, "mapView.addCircle(Circle\u2026        .strokeWidth(2f))");
    circle = addedCircle;
    setCircleShown(true);
  }

  /**
   * The circleShown flag guards against touching circle before drawCircle has ever set it.
   */
  @Override
  public void clearCircle()
  {
    if (isCircleShown())
    {
      // The flag is cleared first, so a second clearCircle in a row does nothing until drawCircle
      // runs again.
      setCircleShown(false);
      Circle shownCircle = this.circle;
      if (shownCircle == null) {
        Intrinsics.throwUninitializedPropertyAccessException("circle");
      }
      shownCircle.remove();
    }
  }

  @Override
  public void setMapType(int index)
  {
    // The index selects an entry in MapTypes, and that entry's map source value is what
    // GoogleMap.setMapType receives. While mapView is still null, the raw-field check below skips
    // the change without throwing and without notifying the activity.
    int intValue = MapTypes.INSTANCE.getMapTypes()
        .get(index).getMapSource().intValue();
    // type 5 is Street View, which is not available here
    if (intValue == 5)
    {
      showStreetViewUnavailable();
    }
    else if (this.mapView != null)
    {
      GoogleMap map = mapView;
      if (map == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mapView");
      }
      // Applied to the map first, then the activity is notified with the same value.
      map.setMapType(intValue);
      getMapActivity().onMapTypeChanged(intValue);
    }
  }

  private final void restoreSavedMode()
  {
    // An index of 0 or less is skipped, leaving the map with its default type. Any higher index is
    // applied through setMapType during onMapReady.
    int selectedIndex = MapTypes.INSTANCE.getSelectedIndex();
    if (selectedIndex <= 0) {
      return;
    }
    setMapType(selectedIndex);
  }

  private final void showStreetViewUnavailable()
  {
    // The dialog cannot be cancelled, so OK is the only way out. OK asks the activity to restore
    // its map type, and the map itself was never switched.
    AlertDialog.Builder builder = new AlertDialog.Builder(getMapActivity());
    builder.setTitle(R.string.temporary_unavailable).setMessage(R.string.temporary_unavailable_streetview)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok,
        new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        MeasureMapFragment.this.getMapActivity().restoreMapType();
      }
    });
    builder.create().show();
  }

  public void clearCache()
  {
    HashMap cache = this.viewCache;
    if (cache != null) {
      cache.clear();
    }
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    clearCache();
  }

  /**
   * Has no members. The public constructor ignores its marker argument and only delegates to the
   * private one, which is how the static Companion field is built.
   */
  public static final class Companion
  {
    private Companion() {}

    public Companion(DefaultConstructorMarker marker)
    {
      this();
    }
  }
}
