// Stand-in for Google Maps (the real library needs Google Play services, which no device or
// machine here has): the callback a SupportMapFragment hands its GoogleMap to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
  void onMapReady(GoogleMap googleMap);
}
