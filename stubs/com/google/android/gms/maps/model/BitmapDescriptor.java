// Stand-in for the Google Maps SDK, whose map needs the Google Play services app on a device.
// This one is a default marker of the given hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
