/*
 * Puts an osmdroid MapView inside a fragment and implements MeasureView for it, so the measure
 * logic can drive markers, lines, a polygon and a circle on the map. onCreateView loads the
 * osmdroid settings, builds the view, runs configureMapView's setup steps in a fixed order and
 * then checks the storage permission. The MeasureView super calls and inherited helpers such as
 * addMeasurePoint and moveCurrentLocation call back into the overlay hooks here, and this class
 * redraws the map afterwards. Measure points live in one shared list that drawPolyline and
 * drawPolygon read. Dragging the current-location pin reports the new place to MapActivity.
 */
package sands.mapCoordinates.android.core.fragment

import android.Manifest
import android.app.Fragment
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.views.overlay.ScaleBarOverlay
import org.osmdroid.views.overlay.TilesOverlay
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay
import sands.mapCoordinates.android.core.MeasureView
import sands.mapCoordinates.android.core.items.Place
import sands.mapCoordinates.android.core.map.MapActivity
import sands.mapCoordinates.resources.R
import java.util.ArrayList
import java.util.LinkedList

class MapFragment : Fragment(), MeasureView<GeoPoint> {

    companion object {
        /**
         * Every instance assigns this one static list in initZoomLevels, so all fragments share
         * it, and its points survive a detach/attach rebuild.
         */
        private val defaultMeasurePoints = ArrayList<GeoPoint>()
    }

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mapActivity: MapActivity
    lateinit var measurePointArray: ArrayList<GeoPoint>

    /**
     * Only stored and returned through setFollowing and isFollowing; nothing in this class acts on
     * it.
     */
    private var following = false
    var maxZoomLevel = 0f
    /**
     * Set to 80% of maxZoomLevel (a max of 20 gives 16) and returned by getDefaultZoom.
     */
    var scaledZoomLevel = 0f
    /**
     * Lets clearCircle skip the removal when drawCircle has never run and circle is still
     * uninitialized.
     */
    var circleVisible = false

    private lateinit var mapView: MapView
    private lateinit var currentLocationPinIcon: Drawable
    private lateinit var favoriteLocationPinIcon: Drawable
    private lateinit var currentFavoriteLocationPinIcon: Drawable
    private lateinit var distanceMeasurePinIcon: Drawable

    private lateinit var currentLocationMarker: Marker
    private lateinit var measureMarkersOverlay: ItemizedIconOverlay<OverlayItem>
    private lateinit var favoriteMarkersOverlay: ItemizedIconOverlay<OverlayItem>
    private lateinit var myLocationOverlay: MyLocationNewOverlay
    private lateinit var polyline: Polyline
    private lateinit var polygon: Polygon
    private lateinit var circle: Polygon
    /**
     * Stays null until setMapType is first called with position 1.
     */
    private var tilesOverlay: TilesOverlay? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null container means there is no parent to show the map in, so no view is made and
        // the activity is not touched.
        if (container == null) {
            return null
        }

        val act = getActivity()

        if (act is MapActivity) {
            mapActivity = act
        } else {
            throw IllegalStateException(this.javaClass.simpleName + " must be attached to AMapActivity")
        }
        // Settings are read from the default shared preferences before the MapView is built, so
        // the new view uses them.
        Configuration.getInstance().load(mapActivity, PreferenceManager.getDefaultSharedPreferences(mapActivity))
        mapView = MapView(mapActivity)

        configureMapView()
        // Runs on every view creation, so a permission that is still missing is asked for again
        // each time the view is rebuilt.
        checkStoragePermission()

        return mapView
    }

    /**
     * Storage permission management
     */
    private val hasStoragePermission: Boolean
        get() = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    private val shouldShowPermissionRationale: Boolean
        get() = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Storage permission management
     */
    private fun requestStoragePermission() {
        // Request code 1 is the only code that onRequestPermissionsResult acts on.
        ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1)
    }

    /**
     * Storage permission management
     */
    private fun checkStoragePermission() {
        if (!hasStoragePermission) {
            if (shouldShowPermissionRationale) {
                // The rationale case shows a lasting snackbar, and its action is what sends the
                // request.
                showPermissionSnackbar()
            } else {
                requestStoragePermission()
            }
        }
    }

    /**
     * Storage permission management
     */
    private fun showPermissionSnackbar() {

        val snackbar = Snackbar.make(getActivity().findViewById<View>(android.R.id.content)!!, R.string.need_storage_permission, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.dismiss, View.OnClickListener { requestStoragePermission() })
        snackbar.show()
    }

    /**
     * Storage permission management
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != 1) {
            return
        }

        // If the storage permission is now available, recreate the fragment.
        if (hasStoragePermission) {

            // Detaching and then attaching destroys the view and runs onCreateView again, now with
            // the permission granted.
            val fragTransaction = fragmentManager.beginTransaction()
            fragTransaction.detach(this).attach(this).commit()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Tile provider cleanup runs on detach because the MapView is built again on the next
        // onCreateView; a fragment added without a container has none.
        if (this::mapView.isInitialized) mapView.getTileProvider().detach()
    }

    /**
     * loadPinIcons must come before the three marker setups, which read the lateinit icons.
     * Overlays added at index 0 go under the ones already there, so the list ends up polygon,
     * polyline, events, scale bar, favorites, measure markers, current pin. osmdroid draws this
     * list first to last and hands taps from last to first, so a marker that consumes a tap keeps
     * it from reaching the events overlay.
     */
    private fun configureMapView() {
        setupMapDefaults()
        initZoomLevels()
        addScaleBarOverlay()
        loadPinIcons()
        addMapEventsOverlay()
        initFavoriteMarkers()
        initMeasureMarkers()
        initCurrentLocationMarker()
        initMyLocationOverlay()
        initPolyline()
        initPolygon()
        // Runs last, so every overlay and the measure point list exist before it.
        refreshMap()
    }

    private fun setupMapDefaults() {
        mapView.setTilesScaledToDpi(true)
        // Zoom level 2 is the floor; getMinZoom returns this value.
        mapView.setMinZoomLevel(2)
        mapView.setBuiltInZoomControls(true)
        mapView.setMultiTouchControls(true)
    }

    private fun initZoomLevels() {
        maxZoomLevel = mapView.getMaxZoomLevel().toFloat()
        // With a maximum zoom of 18, the default zoom becomes 14.4.
        scaledZoomLevel = maxZoomLevel * 0.8f

        this.measurePointArray = defaultMeasurePoints
    }

    private fun loadPinIcons() {
        // Context.getDrawable exists from API 21; older devices use the deprecated
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentLocationPinIcon = mapActivity.getDrawable(R.drawable.ic_osm_pin_marker)!!
            favoriteLocationPinIcon = mapActivity.getDrawable(R.drawable.ic_osm_pin_yellow_marker)!!
            currentFavoriteLocationPinIcon = mapActivity.getDrawable(R.drawable.ic_osm_pin_blue_marker)!!
            distanceMeasurePinIcon = mapActivity.getDrawable(R.drawable.circle)!!
        } else {
            @Suppress("DEPRECATION")
            currentLocationPinIcon = resources.getDrawable(R.drawable.ic_osm_pin_marker)
            @Suppress("DEPRECATION")
            favoriteLocationPinIcon = resources.getDrawable(R.drawable.ic_osm_pin_yellow_marker)
            @Suppress("DEPRECATION")
            currentFavoriteLocationPinIcon = resources.getDrawable(R.drawable.ic_osm_pin_blue_marker)
            @Suppress("DEPRECATION")
            distanceMeasurePinIcon = resources.getDrawable(R.drawable.circle)
        }
    }

    private fun addScaleBarOverlay() {
        val dm = resources.displayMetrics
        // Converts 10 dp to pixels with rounding: density 2.0 gives 20.5, which truncates to 20,
        // and 1.5 gives 15.
        val x = (10 * dm.density + 0.5f).toInt()
        val y = (10 * dm.density + 0.5f).toInt()
        val scaleBarOverlay = ScaleBarOverlay(mapView)
        scaleBarOverlay.setCentred(true)
        scaleBarOverlay.setScaleBarOffset(x, y)
        mapView.getOverlays().add(scaleBarOverlay)
    }

    private fun addMapEventsOverlay() {
        val mapEventsOverlay = MapEventsOverlay(object : MapEventsReceiver {
            override fun singleTapConfirmedHelper(geoPoint: GeoPoint): Boolean {
                // Returning false leaves the tap unconsumed, so it is not marked as handled by
                // this overlay.
                addMeasurePoint(geoPoint)
                return false
            }

            override fun longPressHelper(geoPoint: GeoPoint): Boolean {
                return false
            }
        })
        mapView.getOverlays().add(0, mapEventsOverlay)
    }

    private fun initFavoriteMarkers() {
        favoriteMarkersOverlay = ItemizedIconOverlay(LinkedList(), favoriteLocationPinIcon,
                MarkerTapListener(), mapActivity)
        this.mapView.getOverlays().add(favoriteMarkersOverlay)
    }

    private fun initMeasureMarkers() {
        measureMarkersOverlay = ItemizedIconOverlay<OverlayItem>(LinkedList(), distanceMeasurePinIcon,
                object : ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {

                    // Tapping a measure marker removes its point
                    override fun onItemSingleTapUp(i: Int, item: OverlayItem): Boolean {
                        // getPoint returns an IGeoPoint; the cast holds because addMeasureMarker
                        // builds every item from a GeoPoint.
                        removeMeasurePoint(item.getPoint() as GeoPoint)
                        mapView.invalidate()
                        return true
                    }

                    override fun onItemLongPress(i: Int, item: OverlayItem): Boolean {
                        return false
                    }
                }, mapActivity)
        mapView.getOverlays().add(measureMarkersOverlay)
    }

    private fun initCurrentLocationMarker() {
        currentLocationMarker = Marker(mapView)
        // Anchors the pin at its bottom centre, so the tip sits on the location.
        this.currentLocationMarker.setAnchor(0.5f, 1.0f)
        this.currentLocationMarker.setIcon(currentLocationPinIcon)
        this.currentLocationMarker.setDraggable(true)
        this.currentLocationMarker.setOnMarkerDragListener(object : Marker.OnMarkerDragListener {
            override fun onMarkerDragEnd(marker: Marker) {
                val geopoint = marker.getPosition()
                // Only the end of a drag reports to the activity; the in-between drag events just
                // move the location locally.
                mapActivity.updateLocation(toPlace(geopoint))
            }

            override fun onMarkerDrag(marker: Marker) {
                val geopoint = marker.getPosition()
                moveCurrentLocation(geopoint)
            }

            override fun onMarkerDragStart(marker: Marker) {}
        })
        this.mapView.getOverlays().add(currentLocationMarker)
    }

    private fun initMyLocationOverlay() {
        val mLocationProvider = GpsMyLocationProvider(mapActivity)
        // Created here but not added to the map; enableMyLocation adds it and disableMyLocation
        // removes it.
        myLocationOverlay = MyLocationNewOverlay(mLocationProvider, mapView)
    }

    private fun initPolyline() {
        polyline = Polyline()
        // The polygon fill uses the same RGB with alpha 75 of 255, about 29% opaque, so areas look
        // like a faded version of this line.
        polyline.setColor(Color.rgb(51, 181, 229))
        mapView.getOverlays().add(0, polyline)
    }

    private fun initPolygon() {
        polygon = Polygon()
        polygon.setFillColor(Color.argb(75, 51, 181, 229))
        polygon.setStrokeColor(Color.argb(75, 51, 181, 229))
        polygon.setStrokeWidth(0f)
        mapView.getOverlays().add(0, polygon)
    }

    override fun getMap(): MapActivity = mapActivity

    override fun getPoints(): ArrayList<GeoPoint> = measurePointArray

    override fun isFollowing(): Boolean = following

    override fun setFollowing(following: Boolean) {
        this.following = following
    }

    override fun getMaxZoom(): Float = maxZoomLevel

    override fun getDefaultZoom(): Float = scaledZoomLevel

    override fun getLatitude(point: GeoPoint): Double {
        return point.getLatitude()
    }

    override fun getLongitude(point: GeoPoint): Double {
        return point.getLongitude()
    }

    override fun moveTo(point: GeoPoint) {
        mapView.getController().setCenter(point)
        mapView.invalidate()
    }

    override fun zoomTo(point: GeoPoint, zoomLevel: Float) {
        // The zoom is truncated, so 15.7 becomes level 15; the zoom is set before the centre.
        mapView.getController().setZoom(zoomLevel.toInt())
        mapView.getController().setCenter(point)
        mapView.invalidate()
    }

    override fun centerOnCurrentLocation() {
        mapView.getController().setCenter(currentLocationMarker.getPosition())
        mapView.invalidate()
    }

    /**
     * Convert GeoPoint to Place object and return
     *
     * @return Place
     */
    override fun toPlace(point: GeoPoint): Place {
        return Place(point.getLatitude(), point.getLongitude())
    }

    /**
     * Convert a Place to a GeoPoint
     *
     * @return GeoPoint
     */
    override fun toPoint(ssLocation: Place): GeoPoint {
        return ssLocation.toLatLng()
    }

    /**
     * Return a GeoPoint
     */
    override fun createPoint(lat: Double, lon: Double): GeoPoint {
        return GeoPoint(lat, lon)
    }

    override fun getZoomLevel(): Float {
        return mapView.getZoomLevel().toFloat()
    }

    override fun getMinZoom(): Float {
        // The minimum zoom is 2 as set in setupMapDefaults.
        return mapView.getMinZoomLevel().toFloat()
    }

    override fun drawMeasurement() {
        super.drawMeasurement()
        mapView.invalidate()
    }

    override fun clearMeasurement() {
        super.clearMeasurement()
        mapView.invalidate()
    }

    override fun updateMeasurement() {
        super.updateMeasurement()
        mapView.invalidate()
    }

    /**
     * Closes any open info window, then moves the pin; the map is not redrawn here.
     */
    override fun setCurrentLocationMarkerPosition(point: GeoPoint) {
        currentLocationMarker.closeInfoWindow()
        currentLocationMarker.setPosition(point)
    }

    /**
     * set title text
     *
     * @param title the title text to display
     */
    override fun setTitleText(title: String) {
        currentLocationMarker.setTitle(title)
    }

    override fun showFavoriteLocation() {
        super.showFavoriteLocation()
        currentLocationMarker.setIcon(currentFavoriteLocationPinIcon)
    }

    override fun showNonFavoriteLocation() {
        super.showNonFavoriteLocation()
        currentLocationMarker.setIcon(currentLocationPinIcon)
    }

    override fun hideInfoWindow() {
        if (currentLocationMarker.isInfoWindowShown()) {
            currentLocationMarker.closeInfoWindow()
            currentLocationMarker.showInfoWindow()
        }
    }

    override fun isMyLocationEnabled(): Boolean {
        return myLocationOverlay.isMyLocationEnabled()
    }

    override fun enableMyLocation() {
        myLocationOverlay.enableMyLocation()
        mapView.getOverlays().add(myLocationOverlay)
        mapView.invalidate()
    }

    override fun disableMyLocation() {
        myLocationOverlay.disableMyLocation()
        mapView.getOverlays().remove(myLocationOverlay)
        mapView.invalidate()
    }

    override fun addFavoriteMarker(ssLocation: Place) {
        // No title or snippet, only a position, so these items show just the favorite icon.
        val item = OverlayItem(null, null, ssLocation.toLatLng())
        favoriteMarkersOverlay.addItem(item)
        mapView.invalidate()
    }

    override fun clearFavoriteMarkers() {
        // Does not redraw the map, unlike addFavoriteMarker and removeFavoriteMarker.
        favoriteMarkersOverlay.removeAllItems()
    }

    override fun removeFavoriteMarker(ssLocation: Place) {
        val point = ssLocation.toLatLng()
        val size = favoriteMarkersOverlay.size()
        // Linear scan that removes only the first item whose point equals the place's GeoPoint.
        // The break is needed because removing an item shifts the later indices while size stays
        // fixed.
        for (i in 0 until size) {
            val item = favoriteMarkersOverlay.getItem(i)
            if (item.getPoint() == point) {
                favoriteMarkersOverlay.removeItem(i)
                break
            }
        }
        mapView.invalidate()
    }

    override fun removeMeasurePoint(location: GeoPoint) {
        super.removeMeasurePoint(location)
        mapView.invalidate()
    }

    /**
     * add a marker as a measurement point
     *
     * @param location the location
     */
    override fun addMeasureMarker(location: GeoPoint) {
        val item = OverlayItem(null, null, location)
        // Centres the round measure icon on the point instead of the default bottom-centre
        // hotspot.
        item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER)
        measureMarkersOverlay.addItem(item)
    }

    /**
     * remove all the markers
     */
    override fun clearMarkers() {
        measureMarkersOverlay.removeAllItems()
    }

    /**
     * @param position the position of the marker
     */
    override fun removeMarkerAt(position: Int) {
        // The position indexes the overlay's items in the order addMeasureMarker added them.
        measureMarkersOverlay.removeItem(position)
    }

    override fun drawPolyline() {
        // Hands the shared measure list to the line; the polygon uses the same list in
        // drawPolygon.
        polyline.setPoints(measurePointArray)
    }

    override fun clearPolyline() {
        polyline.setPoints(emptyList<GeoPoint>())
    }

    override fun drawPolygon() {
        polygon.setPoints(measurePointArray)
    }

    override fun clearPolygon() {
        polygon.setPoints(emptyList<GeoPoint>())
    }

    /**
     * draw circle marker
     *
     * @param location the location
     * @param radius   the radius of the circle
     */
    override fun drawCircle(location: GeoPoint, radius: Double) {
        // Each call adds a new overlay; only the last one is held in circle, so only that one can
        // be removed by clearCircle.
        circle = Polygon()
        // osmdroid's pointsAsCircle takes the radius in metres and returns the outline as a list
        // of points.
        circle.setPoints(Polygon.pointsAsCircle(location, radius))
        circle.setFillColor(Color.argb(30, 0, 153, 255))
        circle.setStrokeColor(Color.argb(255, 0, 153, 255))
        circle.setStrokeWidth(2f)
        mapView.getOverlays().add(0, circle)
        circleVisible = true
    }

    override fun clearCircle() {
        if (circleVisible) {
            circleVisible = false
            mapView.getOverlays().remove(circle)
        }
    }

    /**
     * change the map type
     *
     * @param position the position of the map type
     */
    override fun setMapType(position: Int) {
        val tileOverlays = mapView.getOverlays()
        // Position 1 shows Mapnik tiles with the grid tiles layered over them; every other
        // position removes that layer.
        if (position == 1) {
            mapView.setTileSource(TileSourceFactory.MAPNIK)
            // The overlay is added once, however often position 1 is selected.
            val mgrsOverlay = getOrCreateTilesOverlay()
            if (!tileOverlays.contains(mgrsOverlay)) tileOverlays.add(0, mgrsOverlay)
        } else {
            if (tileOverlays.contains(tilesOverlay)) {
                // contains is false while tilesOverlay is still null, so nothing is removed before
                // the first creation.
                tileOverlays.remove(tilesOverlay)
            }

            // Any other position indexes OsmMapProvider's items directly, so it must be a valid
            // index into that list.
            val mapType = OsmMapProvider.INSTANCE.items[position]
            mapView.setTileSource(mapType.mapSource)
        }
    }

    /**
     * Return the MGRS tiles overlay, creating it on first use.
     *
     * @return TilesOverlay
     */
    private fun getOrCreateTilesOverlay(): TilesOverlay {
        // Created once, with zoom 0 to 15, 256-pixel tiles and PNG files, then reused on later
        // calls.
        if (tilesOverlay == null) {
            val mgrsTileProvider = MapTileProviderBasic(getActivity(),
                    MgrsTileSource("MGRS", 0, 15, 256, "PNG", emptyArray()))
            tilesOverlay = TilesOverlay(mgrsTileProvider, getActivity())
        }
        return tilesOverlay as TilesOverlay
    }

    /**
     * Empty: a change in map settings triggers no action here.
     */
    override fun onMapSettingsChanged() {}

    override fun showStatus(title: String) {}

}
