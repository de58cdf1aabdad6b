// Stand-in for Google Maps (the real library needs Google Play services): a circle on the
// stand-in map. It keeps its centre, radius and colours; remove() takes it off the map's circle
// list. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
  private final List<Circle> owner;
  private final LatLng center;
  private final double radius;
  private final int fillColor;
  private final int strokeColor;
  private final float strokeWidth;

  /** Stand-in only (the real constructor is internal): used by GoogleMap.addCircle. */
  public Circle(CircleOptions options, List<Circle> owner) {
    this.owner = owner;
    this.center = options.center;
    this.radius = options.radius;
    this.fillColor = options.fillColor;
    this.strokeColor = options.strokeColor;
    this.strokeWidth = options.strokeWidth;
  }

  public final void remove() {
    owner.remove(this);
  }
}
