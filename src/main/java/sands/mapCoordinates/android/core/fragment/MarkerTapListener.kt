package sands.mapCoordinates.android.core.fragment

import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.OverlayItem

/**
 * Consumes taps on favorite markers; long presses are not handled.
 */
internal class MarkerTapListener : ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {

    override fun onItemSingleTapUp(i: Int, item: OverlayItem): Boolean {
        // Returning true consumes a tap on a favorite marker, so the map events overlay does not
        // add a measure point there.
        return true
    }

    override fun onItemLongPress(i: Int, item: OverlayItem): Boolean {
        return false
    }
}
