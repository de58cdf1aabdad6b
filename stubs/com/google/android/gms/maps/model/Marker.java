// Stand-in for Google Maps (the real library needs Google Play services): a marker on the
// stand-in map. It keeps its position, title, icon, options and whether its info window is
// shown; remove() takes it off the map's marker list. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
  private final List<Marker> owner;
  private LatLng position;
  private String title;
  private BitmapDescriptor icon;
  private final boolean draggable;
  private final float alpha;
  private final float anchorU;
  private final float anchorV;
  private boolean infoWindowShown;

  /** Stand-in only (the real constructor is internal): used by GoogleMap.addMarker. */
  public Marker(MarkerOptions options, List<Marker> owner) {
    this.owner = owner;
    this.position = options.position;
    this.title = options.title;
    this.icon = options.icon;
    this.draggable = options.draggable;
    this.alpha = options.alpha;
    this.anchorU = options.anchorU;
    this.anchorV = options.anchorV;
  }

  public final void remove() {
    infoWindowShown = false;
    owner.remove(this);
  }

  public final void setPosition(LatLng position) {
    this.position = position;
  }

  public final LatLng getPosition() {
    return position;
  }

  public final void setIcon(BitmapDescriptor icon) {
    this.icon = icon;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final String getTitle() {
    return title;
  }

  public final void showInfoWindow() {
    infoWindowShown = true;
  }

  public final void hideInfoWindow() {
    infoWindowShown = false;
  }

  public final boolean isInfoWindowShown() {
    return infoWindowShown;
  }
}
