// Stand-in for Google Maps (the real library needs Google Play services): the settings a marker is
// added with. Defaults follow the real class (anchor 0.5/1.0, alpha 1, not draggable).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
  LatLng position;
  BitmapDescriptor icon;
  String title;
  boolean draggable;
  float alpha = 1.0F;
  float anchorU = 0.5F;
  float anchorV = 1.0F;

  public MarkerOptions() {}

  public final MarkerOptions position(LatLng position) {
    this.position = position;
    return this;
  }

  public final MarkerOptions icon(BitmapDescriptor icon) {
    this.icon = icon;
    return this;
  }

  public final MarkerOptions title(String title) {
    this.title = title;
    return this;
  }

  public final MarkerOptions draggable(boolean draggable) {
    this.draggable = draggable;
    return this;
  }

  public final MarkerOptions alpha(float alpha) {
    this.alpha = alpha;
    return this;
  }

  public final MarkerOptions anchor(float u, float v) {
    this.anchorU = u;
    this.anchorV = v;
    return this;
  }
}
