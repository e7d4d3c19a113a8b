// Stand-in for the Google Maps Android API, which needs Google Play services on a device: it
// draws nothing and keeps the camera target and the markers so that a test can read them back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where the camera goes, built by CameraUpdateFactory.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
