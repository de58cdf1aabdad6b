// Stand-in for Google Maps (the real library needs Google Play services): a marker icon that only
// remembers what it was made from (a default-marker hue or a drawable resource id); no bitmap.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
  final float hue;
  final int resourceId;

  BitmapDescriptor(float hue, int resourceId) {
    this.hue = hue;
    this.resourceId = resourceId;
  }

  @Override
  public String toString() {
    return resourceId != 0 ? "BitmapDescriptor(resource=" + resourceId + ")" : "BitmapDescriptor(hue=" + hue + ")";
  }
}
