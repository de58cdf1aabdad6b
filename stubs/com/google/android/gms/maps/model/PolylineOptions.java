// Stand-in for Google Maps (the real library needs Google Play services): the settings a polyline
// is added with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
  final List<LatLng> points = new ArrayList<>();
  float width = 10.0F;
  int color = 0xff000000;

  public PolylineOptions() {}

  public final PolylineOptions add(LatLng point) {
    points.add(point);
    return this;
  }

  public final PolylineOptions width(float width) {
    this.width = width;
    return this;
  }

  public final PolylineOptions color(int color) {
    this.color = color;
    return this;
  }
}
