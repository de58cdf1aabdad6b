/*
 * A single shared listener that closes a marker's info window whenever the user taps that window;
 * MeasureMapFragment registers INSTANCE on its map.
 */
package sands.mapCoordinates.android.appinit;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class InfoWindowClickListener
  implements GoogleMap.OnInfoWindowClickListener
{
  public static final InfoWindowClickListener INSTANCE = new InfoWindowClickListener();

  @Override
  public final void onInfoWindowClick(Marker marker)
  {
    marker.hideInfoWindow();
  }
}
