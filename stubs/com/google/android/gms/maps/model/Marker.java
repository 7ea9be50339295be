// Stand-in for the Google Maps SDK, whose map needs the Google Play services app on a device.
// It redraws the map's view when its icon changes.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final View mapView;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

    public Marker(View mapView, MarkerOptions options) {
        this.mapView = mapView;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        mapView.invalidate();
    }
}
