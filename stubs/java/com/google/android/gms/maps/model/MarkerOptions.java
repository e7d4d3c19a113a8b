// Stand-in for the Google Maps Android API, which needs Google Play services on a device: it
// draws nothing and keeps the camera target and the markers so that a test can read them back.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions position(LatLng latLng) {
        this.position = latLng;
        return this;
    }
}
