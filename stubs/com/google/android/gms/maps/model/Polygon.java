// Stand-in for Google Maps (the real library needs Google Play services): an area on the stand-in
// map. It keeps a copy of its points and its colours; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
  private List<LatLng> points;
  private final int fillColor;
  private final int strokeColor;
  private final float strokeWidth;

  /** Stand-in only (the real constructor is internal): used by GoogleMap.addPolygon. */
  public Polygon(PolygonOptions options) {
    this.points = new ArrayList<>(options.points);
    this.fillColor = options.fillColor;
    this.strokeColor = options.strokeColor;
    this.strokeWidth = options.strokeWidth;
  }

  public final void setPoints(List<LatLng> points) {
    this.points = new ArrayList<>(points);
  }
}
