// Stand-in for Google Maps (the real library needs Google Play services): the settings a circle
// is added with.
package com.google.android.gms.maps.model;

public final class CircleOptions {
  LatLng center;
  double radius;
  int fillColor = 0x00000000;
  int strokeColor = 0xff000000;
  float strokeWidth = 10.0F;

  public CircleOptions() {}

  public final CircleOptions center(LatLng center) {
    this.center = center;
    return this;
  }

  public final CircleOptions radius(double radius) {
    this.radius = radius;
    return this;
  }

  public final CircleOptions fillColor(int color) {
    this.fillColor = color;
    return this;
  }

  public final CircleOptions strokeColor(int color) {
    this.strokeColor = color;
    return this;
  }

  public final CircleOptions strokeWidth(float width) {
    this.strokeWidth = width;
    return this;
  }
}
