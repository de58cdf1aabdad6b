// Stand-in for Google Maps (the real library needs Google Play services): a camera move, holding
// the new target and, when it changes the zoom, the new zoom (NaN otherwise).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
  final LatLng target;
  final float zoom;

  CameraUpdate(LatLng target, float zoom) {
    this.target = target;
    this.zoom = zoom;
  }
}
