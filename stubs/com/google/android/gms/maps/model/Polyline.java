// Stand-in for Google Maps (the real library needs Google Play services): a line on the stand-in
// map. It keeps a copy of its points, its width and its colour; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
  private List<LatLng> points;
  private final float width;
  private final int color;

  /** Stand-in only (the real constructor is internal): used by GoogleMap.addPolyline. */
  public Polyline(PolylineOptions options) {
    this.points = new ArrayList<>(options.points);
    this.width = options.width;
    this.color = options.color;
  }

  public final void setPoints(List<LatLng> points) {
    this.points = new ArrayList<>(points);
  }
}
