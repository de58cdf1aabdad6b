// Stand-in for Google Maps (the real library needs Google Play services): the settings a polygon
// is added with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
  final List<LatLng> points = new ArrayList<>();
  int fillColor = 0x00000000;
  int strokeColor = 0xff000000;
  float strokeWidth = 10.0F;

  public PolygonOptions() {}

  public final PolygonOptions add(LatLng point) {
    points.add(point);
    return this;
  }

  public final PolygonOptions fillColor(int color) {
    this.fillColor = color;
    return this;
  }

  public final PolygonOptions strokeColor(int color) {
    this.strokeColor = color;
    return this;
  }

  public final PolygonOptions strokeWidth(float width) {
    this.strokeWidth = width;
    return this;
  }
}
