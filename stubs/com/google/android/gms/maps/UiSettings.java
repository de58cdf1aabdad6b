// Stand-in for Google Maps (the real library needs Google Play services): only remembers the
// map's UI switches; nothing is drawn. Defaults follow the real map (compass and toolbar on, zoom
// buttons off).
package com.google.android.gms.maps;

public final class UiSettings {
  private boolean compassEnabled = true;
  private boolean zoomControlsEnabled = false;
  private boolean mapToolbarEnabled = true;

  UiSettings() {}

  public final void setCompassEnabled(boolean enabled) {
    compassEnabled = enabled;
  }

  public final void setZoomControlsEnabled(boolean enabled) {
    zoomControlsEnabled = enabled;
  }

  public final void setMapToolbarEnabled(boolean enabled) {
    mapToolbarEnabled = enabled;
  }
}
