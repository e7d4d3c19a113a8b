// Stand-in for the Google Maps Android API, which needs Google Play services on a device: it
// draws nothing and keeps the camera target and the markers so that a test can read them back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
