// Stand-in for Google Maps (the real library needs Google Play services): makes marker icons
// without Play services; each only remembers its hue or resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
  private BitmapDescriptorFactory() {}

  public static BitmapDescriptor defaultMarker(float hue) {
    return new BitmapDescriptor(hue, 0);
  }

  public static BitmapDescriptor fromResource(int resourceId) {
    return new BitmapDescriptor(Float.NaN, resourceId);
  }
}
